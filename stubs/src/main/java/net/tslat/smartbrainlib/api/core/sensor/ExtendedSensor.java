// Stand-in for SmartBrainLib's ExtendedSensor (not served by any registry): a brain sensor declaring the memories it uses (inert: senses nothing).
package net.tslat.smartbrainlib.api.core.sensor;

import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.Sensor;

public abstract class ExtendedSensor<E extends LivingEntity> extends Sensor<E> {
    @Override
    protected void doTick(ServerLevel level, E entity) {}

    @Override
    public Set<MemoryModuleType<?>> requires() { return Set.copyOf(memoriesUsed()); }

    public List<MemoryModuleType<?>> memoriesUsed() { return List.of(); }
}
