// Stand-in for SmartBrainLib's BrainUtils (not served by any registry): reads and writes an entity's Brain memories.
package net.tslat.smartbrainlib.util;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public final class BrainUtils {
    private BrainUtils() {}

    @Nullable
    public static <T> T getMemory(LivingEntity entity, MemoryModuleType<T> memory) { return entity.getBrain().getMemory(memory).orElse(null); }

    public static boolean hasMemory(LivingEntity entity, MemoryModuleType<?> memory) { return entity.getBrain().hasMemoryValue(memory); }

    public static <T> void setMemory(LivingEntity entity, MemoryModuleType<T> memory, @Nullable T value) { entity.getBrain().setMemory(memory, value); }

    public static void clearMemory(LivingEntity entity, MemoryModuleType<?> memory) { entity.getBrain().eraseMemory(memory); }
}
