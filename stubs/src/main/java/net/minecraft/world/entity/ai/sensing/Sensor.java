// Stand-in for Minecraft's Sensor (not served by any registry): a periodic brain sensor.
package net.minecraft.world.entity.ai.sensing;

import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public abstract class Sensor<E extends LivingEntity> {
    private final int scanRate;
    private long timeToTick;

    /**
     * The first countdown here is the full scanRate, whereas Minecraft starts it at a random value
     * below scanRate.
     */
    public Sensor(int scanRate) { this.scanRate = scanRate; this.timeToTick = scanRate; }
    public Sensor() { this(20); }

    public final void tick(ServerLevel level, E entity) {
        if (--timeToTick <= 0L) { timeToTick = scanRate; doTick(level, entity); }
    }

    protected abstract void doTick(ServerLevel level, E entity);
    public abstract Set<MemoryModuleType<?>> requires();
}
