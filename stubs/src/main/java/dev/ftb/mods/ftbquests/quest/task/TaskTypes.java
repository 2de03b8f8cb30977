// Stand-in for FTB Quests' TaskTypes (not served by any registry): the task-type registry, by id.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.icon.Icon;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class TaskTypes {
    public static final Map<ResourceLocation, TaskType> TYPES = new LinkedHashMap<>();

    private TaskTypes() {}

    public static TaskType register(ResourceLocation id, TaskType.Provider provider, Supplier<Icon> iconSupplier) {
        return TYPES.computeIfAbsent(id, key -> new TaskType(key, provider, iconSupplier));
    }
}
