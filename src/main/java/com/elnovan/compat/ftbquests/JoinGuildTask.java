/*
 * Boolean quest task that completes once the player's guild-member attachment reports that they
 * have joined a guild. It is checked on login, by the auto-submit setting, and when a join event
 * is forwarded.
 */
package com.elnovan.compat.ftbquests;

import com.elnovan.registry.GuildAttachments;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.AbstractBooleanTask;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import net.minecraft.server.level.ServerPlayer;

public class JoinGuildTask extends AbstractBooleanTask {
	public JoinGuildTask(long id, Quest quest) {
		super(id, quest);
	}

	@Override
	public TaskType getType() {
		return GuildFtbQuestTaskTypes.JOIN_GUILD;
	}

	@Override
	public boolean canSubmit(TeamData teamData, ServerPlayer player) {
		return player.getData(GuildAttachments.GUILD_MEMBER).hasJoinedGuild();
	}

	@Override
	public int autoSubmitOnPlayerTick() {
		return 20;
	}

	@Override
	public boolean checkOnLogin() {
		return true;
	}
}
