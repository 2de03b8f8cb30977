// Stand-in for Tensura's WakeUp behaviour (not served by any registry): a brain behaviour ending sleep (inert beyond its settings).
package io.github.manasmods.tensura.entity.ai.behaviour.misc;

import net.minecraft.world.entity.LivingEntity;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class WakeUp<E extends LivingEntity> extends ExtendedBehaviour<E> {
}
