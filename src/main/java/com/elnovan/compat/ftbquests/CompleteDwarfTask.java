/*
 * One-shot task completed when a dwarf task completion is forwarded; all progress logic comes from
 * the base class.
 */
package com.elnovan.compat.ftbquests;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

public class CompleteDwarfTask extends AbstractGuildEventTask {
	public CompleteDwarfTask(long id, Quest quest) {
		super(id, quest);
	}

	@Override
	public TaskType getType() {
		return GuildFtbQuestTaskTypes.COMPLETE_DWARF_TASK;
	}
}
