// Stand-in for SmartBrainLib's HurtBySensor (not served by any registry): a sensor that records who last hurt the entity (inert).
package net.tslat.smartbrainlib.api.core.sensor.vanilla;

import net.minecraft.world.entity.Mob;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;

public class HurtBySensor<E extends Mob> extends ExtendedSensor<E> {
}
