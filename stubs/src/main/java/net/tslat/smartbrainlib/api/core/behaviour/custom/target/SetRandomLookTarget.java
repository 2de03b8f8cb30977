// Stand-in for SmartBrainLib's SetRandomLookTarget (not served by any registry): looks at a random spot (inert; keeps its settings).
package net.tslat.smartbrainlib.api.core.behaviour.custom.target;

import net.minecraft.world.entity.Mob;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class SetRandomLookTarget<E extends Mob> extends ExtendedBehaviour<E> {
}
