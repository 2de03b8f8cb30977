// Stand-in for Minecraft's Behavior (not served by any registry): a brain behaviour with entry conditions and a run window.
package net.minecraft.world.entity.ai.behavior;

import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public abstract class Behavior<E extends LivingEntity> {
    protected final Map<MemoryModuleType<?>, MemoryStatus> entryCondition;
    /**
     * Nothing here changes status or endTimestamp, and there is no tryStart or tickOrStop as in
     * Minecraft, so this class never calls start, tick or stop itself.
     */
    private Status status = Status.STOPPED;
    private long endTimestamp;
    private final int minDuration;
    private final int maxDuration;

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition) { this(entryCondition, 60); }
    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition, int duration) { this(entryCondition, duration, duration); }

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition, int minDuration, int maxDuration) {
        this.entryCondition = entryCondition; this.minDuration = minDuration; this.maxDuration = maxDuration;
    }

    protected void start(ServerLevel level, E entity, long gameTime) { }

    protected void tick(ServerLevel level, E owner, long gameTime) { }

    protected void stop(ServerLevel level, E entity, long gameTime) { }
    protected boolean checkExtraStartConditions(ServerLevel level, E owner) { return true; }

    public enum Status { STOPPED, RUNNING }
}
