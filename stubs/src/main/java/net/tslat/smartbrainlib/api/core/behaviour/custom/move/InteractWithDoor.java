// Stand-in for SmartBrainLib's InteractWithDoor (not served by any registry): opens doors on the path (inert; keeps its settings).
package net.tslat.smartbrainlib.api.core.behaviour.custom.move;

import net.minecraft.world.entity.LivingEntity;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class InteractWithDoor<E extends LivingEntity> extends ExtendedBehaviour<E> {
}
