/*
 * Entry points the compat hooks call by reflection. Each one finds the player's team quest data
 * and hands every loaded task of one class to a recorder for that type. Nothing happens for a null
 * or fake player, when no server quest file is loaded, or when the player has no team data.
 */
package com.elnovan.compat.ftbquests;

import com.elnovan.data.GuildLevelData;

import dev.architectury.hooks.level.entity.PlayerHooks;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.server.level.ServerPlayer;

public final class GuildFtbQuestProgress {
	private GuildFtbQuestProgress() {
	}

	public static void onDwarfTaskCompleted(ServerPlayer player) {
		submitTasks(player, CompleteDwarfTask.class, AbstractGuildEventTask::recordCompletion);
	}

	public static void onGuildTaskCompleted(ServerPlayer player, String rank) {
		// The rank is normalized once, before the loop over every matching task.
		String normalizedRank = GuildLevelData.normalizeRank(rank);
		submitTasks(
				player,
				CompleteGuildTask.class,
				(task, teamData, serverPlayer) -> task.recordCompletion(teamData, serverPlayer, normalizedRank)
		);
	}

	public static void onJoinedGuild(ServerPlayer player) {
		// AbstractBooleanTask's submitTask; JoinGuildTask's canSubmit checks the guild-member
		// attachment.
		submitTasks(player, JoinGuildTask.class, (task, teamData, serverPlayer) -> task.submitTask(teamData, serverPlayer));
	}

	public static void onAdventureExperienceChanged(ServerPlayer player) {
		submitTasks(player, AdventureExperienceTask.class, AdventureExperienceTask::recordProgress);
	}

	private static <T extends Task> void submitTasks(
			ServerPlayer player,
			Class<T> taskClass,
			TaskSubmitter<T> submitter
	) {
		if (player == null || PlayerHooks.isFake(player) || ServerQuestFile.INSTANCE == null) {
			return;
		}

		ServerQuestFile.INSTANCE.getTeamData(player).ifPresent(teamData -> {
			// Every event scans all tasks in the quest file. isInstance also accepts subclasses of
			// taskClass.
			for (Task task : ServerQuestFile.INSTANCE.getAllTasks()) {
				if (taskClass.isInstance(task)) {
					submitter.submit(taskClass.cast(task), teamData, player);
				}
			}
		});
	}

	@FunctionalInterface
	private interface TaskSubmitter<T extends Task> {
		void submit(T task, TeamData teamData, ServerPlayer player);
	}
}
