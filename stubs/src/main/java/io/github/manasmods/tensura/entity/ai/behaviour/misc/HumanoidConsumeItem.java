// Stand-in for Tensura's HumanoidConsumeItem behaviour (not served by any registry): a humanoid healing itself (inert beyond its settings).
package io.github.manasmods.tensura.entity.ai.behaviour.misc;

import net.minecraft.world.entity.LivingEntity;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class HumanoidConsumeItem<E extends LivingEntity> extends ExtendedBehaviour<E> {
}
