// Stand-in for Tensura's SleepSensor (not served by any registry): a sensor for sleeping conditions (inert).
package io.github.manasmods.tensura.entity.ai.sensor;

import net.minecraft.world.entity.LivingEntity;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;

public class SleepSensor<E extends LivingEntity> extends ExtendedSensor<E> {
}
