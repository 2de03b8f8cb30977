// Stand-in for SmartBrainLib's LookAtTarget (not served by any registry): looks at the LOOK_TARGET memory (inert; keeps its settings).
package net.tslat.smartbrainlib.api.core.behaviour.custom.look;

import net.minecraft.world.entity.Mob;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class LookAtTarget<E extends Mob> extends ExtendedBehaviour<E> {
}
