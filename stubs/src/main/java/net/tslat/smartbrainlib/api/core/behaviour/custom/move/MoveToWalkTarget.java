// Stand-in for SmartBrainLib's MoveToWalkTarget (not served by any registry): walks to the WALK_TARGET memory (inert; keeps its settings).
package net.tslat.smartbrainlib.api.core.behaviour.custom.move;

import net.minecraft.world.entity.PathfinderMob;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class MoveToWalkTarget<E extends PathfinderMob> extends ExtendedBehaviour<E> {
}
