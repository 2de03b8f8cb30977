// Stand-in for Minecraft's PreparableReloadListener (not served by any registry): a two-phase (prepare, apply) resource reload step.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager resourceManager, ProfilerFiller preparationsProfiler,
                                   ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor);

    default String getName() { return getClass().getSimpleName(); }

    static void reloadNow(PreparableReloadListener listener) {
        reloadNow(listener, new ClassPathResourceManager("data"));
    }

    /**
     * Not in Minecraft's interface: it reloads with executors that run tasks on the calling thread
     * and a barrier that passes at once, then rethrows an unchecked cause unwrapped from the
     * CompletionException.
     */
    static void reloadNow(PreparableReloadListener listener, ResourceManager resourceManager) {
        Executor direct = Runnable::run;
        PreparationBarrier barrier = new PreparationBarrier() {
            @Override public <T> CompletableFuture<T> wait(T value) { return CompletableFuture.completedFuture(value); }
        };
        try {
            listener.reload(barrier, resourceManager, InactiveProfiler.INSTANCE, InactiveProfiler.INSTANCE, direct, direct).join();
        } catch (CompletionException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            throw e;
        }
    }

    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }
}
