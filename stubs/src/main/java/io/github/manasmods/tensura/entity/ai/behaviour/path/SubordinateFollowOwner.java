// Stand-in for Tensura's SubordinateFollowOwner behaviour (not served by any registry): a tamed mob following its owner (inert beyond its settings).
package io.github.manasmods.tensura.entity.ai.behaviour.path;

import net.minecraft.world.entity.TamableAnimal;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class SubordinateFollowOwner<E extends TamableAnimal> extends ExtendedBehaviour<E> {
}
