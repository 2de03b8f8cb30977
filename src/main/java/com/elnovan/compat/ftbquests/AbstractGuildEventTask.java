/*
 * One-shot event task: progress is either 0 or 1. recordCompletion sets it to 1, but skips tasks
 * that are already completed or that checkTaskSequence rejects.
 */
package com.elnovan.compat.ftbquests;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.server.level.ServerPlayer;

abstract class AbstractGuildEventTask extends Task {
	protected AbstractGuildEventTask(long id, Quest quest) {
		super(id, quest);
	}

	@Override
	public long getMaxProgress() {
		return 1L;
	}

	public void recordCompletion(TeamData teamData, ServerPlayer player) {
		if (teamData.isCompleted(this) || !this.checkTaskSequence(teamData)) {
			return;
		}

		teamData.setProgress(this, 1L);
	}
}
