// Stand-in for SmartBrainLib's NearbyLivingEntitySensor (not served by any registry): a sensor that lists nearby living entities (inert).
package net.tslat.smartbrainlib.api.core.sensor.vanilla;

import net.minecraft.world.entity.LivingEntity;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;

public class NearbyLivingEntitySensor<E extends LivingEntity> extends ExtendedSensor<E> {
}
