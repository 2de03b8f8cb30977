// Stand-in for FTB Quests' TaskType (not served by any registry): a registered kind of task (id, factory, icon).
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.Quest;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class TaskType {
    private final ResourceLocation typeId;
    private final Provider provider;
    private final Supplier<Icon> iconSupplier;

    TaskType(ResourceLocation typeId, Provider provider, Supplier<Icon> iconSupplier) {
        this.typeId = typeId;
        this.provider = provider;
        this.iconSupplier = iconSupplier;
    }

    public Task createTask(long id, Quest quest) { return provider.create(id, quest); }

    public Component getDisplayName() { return Component.translatable("ftbquests.task." + typeId.getNamespace() + "." + typeId.getPath()); }

    public interface Provider {
        Task create(long id, Quest quest);
    }
}
