// Stand-in for FTB Quests' Task (not served by any registry): one task of a quest, progressed per team through TeamData.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public abstract class Task {
    public final long id;
    private final Quest quest;

    protected Task(long id, Quest quest) {
        this.id = id;
        this.quest = quest;
    }

    public abstract TaskType getType();

    public long getMaxProgress() { return 1L; }

    public String formatMaxProgress() { return Long.toString(getMaxProgress()); }

    public String formatProgress(TeamData teamData, long progress) { return Long.toString(progress); }

    public int autoSubmitOnPlayerTick() { return 0; }

    public boolean checkOnLogin() { return false; }

    public boolean checkTaskSequence(TeamData teamData) {
        if (quest == null || !quest.getRequireSequentialTasks()) return true;
        for (Task task : quest.getTasks()) {
            if (task == this) return true;
            if (!teamData.isCompleted(task)) return false;
        }
        return true;
    }

    public void submitTask(TeamData teamData, ServerPlayer player, ItemStack craftedItem) {}

    public final void submitTask(TeamData teamData, ServerPlayer player) { submitTask(teamData, player, ItemStack.EMPTY); }

    /**
     * This is empty in this stub, so nothing is saved; FTB Quests' base writeData and readData
     * also store common fields such as the title.
     */
    public void writeData(CompoundTag nbt, HolderLookup.Provider provider) {}

    public void readData(CompoundTag nbt, HolderLookup.Provider provider) {}

    public void writeNetData(RegistryFriendlyByteBuf buffer) {}

    public void readNetData(RegistryFriendlyByteBuf buffer) {}

    public void fillConfigGroup(ConfigGroup config) {}

    public Component getAltTitle() { return getType().getDisplayName(); }
}
