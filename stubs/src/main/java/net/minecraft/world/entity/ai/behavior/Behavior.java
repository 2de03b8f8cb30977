// Stand-in for Minecraft's Behavior (not served by any registry): a brain behaviour with entry conditions and a run window.
package net.minecraft.world.entity.ai.behavior;

import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public abstract class Behavior<E extends LivingEntity> {
    protected final Map<MemoryModuleType<?>, MemoryStatus> entryCondition;
    private Status status = Status.STOPPED;
    private long endTimestamp;
    private final int minDuration;
    private final int maxDuration;

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition) { this(entryCondition, 60); }
    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition, int duration) { this(entryCondition, duration, duration); }

    public Behavior(Map<MemoryModuleType<?>, MemoryStatus> entryCondition, int minDuration, int maxDuration) {
        this.entryCondition = entryCondition; this.minDuration = minDuration; this.maxDuration = maxDuration;
    }

    public Status getStatus() { return status; }

    public final boolean tryStart(ServerLevel level, E owner, long gameTime) {
        if (hasRequiredMemories(owner) && checkExtraStartConditions(level, owner)) {
            status = Status.RUNNING;
            int d = minDuration + level.getRandom().nextInt(maxDuration + 1 - minDuration);
            endTimestamp = gameTime + d;
            start(level, owner, gameTime);
            return true;
        }
        return false;
    }

    protected void start(ServerLevel level, E entity, long gameTime) { }

    public final void tickOrStop(ServerLevel level, E entity, long gameTime) {
        if (!timedOut(gameTime) && canStillUse(level, entity, gameTime)) tick(level, entity, gameTime);
        else doStop(level, entity, gameTime);
    }

    protected void tick(ServerLevel level, E owner, long gameTime) { }

    public final void doStop(ServerLevel level, E entity, long gameTime) { status = Status.STOPPED; stop(level, entity, gameTime); }

    protected void stop(ServerLevel level, E entity, long gameTime) { }
    protected boolean canStillUse(ServerLevel level, E entity, long gameTime) { return false; }
    protected boolean timedOut(long gameTime) { return gameTime > endTimestamp; }
    protected boolean checkExtraStartConditions(ServerLevel level, E owner) { return true; }
    public String debugString() { return getClass().getSimpleName(); }

    protected boolean hasRequiredMemories(E owner) {
        for (Map.Entry<MemoryModuleType<?>, MemoryStatus> e : entryCondition.entrySet()) if (!owner.getBrain().checkMemory(e.getKey(), e.getValue())) return false;
        return true;
    }

    public enum Status { STOPPED, RUNNING }
}
