// Stand-in for SmartBrainLib's SetRandomWalkTarget (not served by any registry): picks a random WALK_TARGET (inert; keeps its settings).
package net.tslat.smartbrainlib.api.core.behaviour.custom.path;

import net.minecraft.world.entity.PathfinderMob;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class SetRandomWalkTarget<E extends PathfinderMob> extends ExtendedBehaviour<E> {
}
