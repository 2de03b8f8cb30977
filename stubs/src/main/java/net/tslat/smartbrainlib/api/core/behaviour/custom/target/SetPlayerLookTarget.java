// Stand-in for SmartBrainLib's SetPlayerLookTarget (not served by any registry): looks at a nearby player (inert; keeps its settings).
package net.tslat.smartbrainlib.api.core.behaviour.custom.target;

import net.minecraft.world.entity.LivingEntity;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class SetPlayerLookTarget<E extends LivingEntity> extends ExtendedBehaviour<E> {
}
