// Stand-in for SmartBrainLib's ExtendedBehaviour (not served by any registry): a Behavior whose start/stop conditions, run time, cooldown and start callback come from its fluent settings (does nothing else).
package net.tslat.smartbrainlib.api.core.behaviour;

import com.mojang.datafixers.util.Pair;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public abstract class ExtendedBehaviour<E extends LivingEntity> extends Behavior<E> {
    protected Predicate<E> startCondition = entity -> true;
    protected Predicate<E> stopCondition = entity -> false;
    protected Function<E, Integer> runtimeProvider = entity -> 60;
    protected Function<E, Integer> cooldownProvider = entity -> 0;
    protected Consumer<E> taskStartCallback = entity -> {};
    private long runUntil;
    private long cooldownUntil;

    public ExtendedBehaviour() {
        super(new HashMap<>());
        for (Pair<MemoryModuleType<?>, MemoryStatus> requirement : getMemoryRequirements()) entryCondition.put(requirement.getFirst(), requirement.getSecond());
    }

    protected List<Pair<MemoryModuleType<?>, MemoryStatus>> getMemoryRequirements() { return List.of(); }

    @SuppressWarnings("unchecked")
    public <T extends ExtendedBehaviour<E>> T startCondition(Predicate<E> predicate) { startCondition = predicate; return (T) this; }

    @SuppressWarnings("unchecked")
    public <T extends ExtendedBehaviour<E>> T stopIf(Predicate<E> predicate) { stopCondition = predicate; return (T) this; }

    @SuppressWarnings("unchecked")
    public <T extends ExtendedBehaviour<E>> T runFor(Function<E, Integer> timeProvider) { runtimeProvider = timeProvider; return (T) this; }

    @SuppressWarnings("unchecked")
    public <T extends ExtendedBehaviour<E>> T cooldownFor(Function<E, Integer> timeProvider) { cooldownProvider = timeProvider; return (T) this; }

    @SuppressWarnings("unchecked")
    public <T extends ExtendedBehaviour<E>> T whenStarting(Consumer<E> callback) { taskStartCallback = callback; return (T) this; }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, E entity) { return level.getGameTime() >= cooldownUntil && startCondition.test(entity); }

    @Override
    protected void start(ServerLevel level, E entity, long gameTime) {
        // runUntil is set here but never read, and stopCondition is never tested, so unlike
        // SmartBrainLib neither the run time nor stopIf ends the behaviour in this stub.
        runUntil = gameTime + runtimeProvider.apply(entity);
        taskStartCallback.accept(entity);
    }

    @Override
    protected void stop(ServerLevel level, E entity, long gameTime) { cooldownUntil = gameTime + cooldownProvider.apply(entity); }
}
