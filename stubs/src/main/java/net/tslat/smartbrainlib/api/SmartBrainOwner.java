// Stand-in for SmartBrainLib's SmartBrainOwner (not served by any registry): the entity side of a SmartBrain (sensors, task groups, schedule).
package net.tslat.smartbrainlib.api;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.schedule.Activity;
import net.tslat.smartbrainlib.api.core.BrainActivityGroup;
import net.tslat.smartbrainlib.api.core.SmartBrain;
import net.tslat.smartbrainlib.api.core.schedule.SmartBrainSchedule;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;

public interface SmartBrainOwner<T extends LivingEntity & SmartBrainOwner<T>> {
    List<? extends ExtendedSensor<? extends T>> getSensors();

    default BrainActivityGroup<? extends T> getCoreTasks() { return BrainActivityGroup.empty(); }

    default BrainActivityGroup<? extends T> getIdleTasks() { return BrainActivityGroup.empty(); }

    default BrainActivityGroup<? extends T> getFightTasks() { return BrainActivityGroup.empty(); }

    default Map<Activity, BrainActivityGroup<? extends T>> getAdditionalTasks() { return new Object2ObjectOpenHashMap<>(0); }

    @Nullable
    default SmartBrainSchedule getSchedule() { return null; }

    @SuppressWarnings("unchecked")
    default void tickBrain(T entity) {
        // A brain that is not a SmartBrain is skipped here; SmartBrainLib casts without this
        // check.
        if (entity.getBrain() instanceof SmartBrain<?> brain) ((SmartBrain<T>) brain).tick((ServerLevel) entity.level(), entity);
    }
}
