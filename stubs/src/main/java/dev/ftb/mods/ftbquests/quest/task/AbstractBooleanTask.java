// Stand-in for FTB Quests' AbstractBooleanTask (not served by any registry): a 0/1 task completed when canSubmit holds.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractBooleanTask extends Task {
    public AbstractBooleanTask(long id, Quest quest) { super(id, quest); }

    public abstract boolean canSubmit(TeamData teamData, ServerPlayer player);

    @Override
    public void submitTask(TeamData teamData, ServerPlayer player, ItemStack craftedItem) {
        if (!teamData.isCompleted(this) && checkTaskSequence(teamData) && canSubmit(teamData, player)) teamData.setProgress(this, 1L);
    }
}
