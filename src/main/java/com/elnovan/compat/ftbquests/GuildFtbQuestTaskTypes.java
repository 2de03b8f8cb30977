/*
 * Registers the four guild task types with FTB Quests in static field initializers, so
 * registration happens when this class is initialized. init only logs, but calling it forces that
 * initialization. Each type pairs an id with a constructor reference and an icon supplier. Each
 * task class returns its own field from getType.
 */
package com.elnovan.compat.ftbquests;

import com.elnovan.TensuraGuild;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class GuildFtbQuestTaskTypes {
	public static final TaskType COMPLETE_DWARF_TASK = register(
			"complete_dwarf_task",
			CompleteDwarfTask::new,
			() -> Icons.CHECK
	);
	public static final TaskType COMPLETE_GUILD_TASK = register(
			"complete_guild_task",
			CompleteGuildTask::new,
			() -> Icons.MAP
	);
	public static final TaskType JOIN_GUILD = register(
			"join_guild",
			JoinGuildTask::new,
			() -> Icons.FRIENDS_GROUP
	);
	public static final TaskType ADVENTURE_EXPERIENCE = register(
			"adventure_experience",
			AdventureExperienceTask::new,
			() -> Icons.STAR
	);

	private GuildFtbQuestTaskTypes() {
	}

	public static void init() {
		TensuraGuild.LOGGER.info("Registered Tensura Guild FTB Quests task types");
	}

	/**
	 * Registered under the elnovan namespace, so these ids must stay fixed for saved quests
	 * to resolve.
	 */
	private static TaskType register(String path, TaskType.Provider provider, Supplier<Icon> icon) {
		return TaskTypes.register(
				ResourceLocation.fromNamespaceAndPath("elnovan", path),
				provider,
				icon
		);
	}
}
