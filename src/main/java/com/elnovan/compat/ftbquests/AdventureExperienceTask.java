/*
 * Quest task whose progress follows the player's total guild experience, capped at a configurable
 * target. Progress is pulled from the player's guild-level attachment when the task is submitted
 * or a guild experience change is forwarded, and it only ever rises. The target is kept in NBT and
 * network data and clamped so it is never below 1.
 */
package com.elnovan.compat.ftbquests;

import com.elnovan.registry.GuildAttachments;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public class AdventureExperienceTask extends Task {
	private static final String TARGET_EXPERIENCE_KEY = "target_experience";
	private static final long DEFAULT_TARGET_EXPERIENCE = 100;

	private long targetExperience = DEFAULT_TARGET_EXPERIENCE;

	public AdventureExperienceTask(long id, Quest quest) {
		super(id, quest);
	}

	@Override
	public TaskType getType() {
		return GuildFtbQuestTaskTypes.ADVENTURE_EXPERIENCE;
	}

	@Override
	public long getMaxProgress() {
		// Clamps a zero or negative target to 1, so there is always something to reach. Every
		// formatter, writer, config default and title reads the target through here.
		return Math.max(1, targetExperience);
	}

	@Override
	public String formatMaxProgress() {
		return Long.toString(getMaxProgress());
	}

	@Override
	public String formatProgress(TeamData teamData, long progress) {
		// Caps the shown value at the target. For example, stored progress 150 with target 100
		// displays "100".
		return Long.toString(Math.min(getMaxProgress(), progress));
	}

	@Override
	public int autoSubmitOnPlayerTick() {
		return 20;
	}

	@Override
	public boolean checkOnLogin() {
		return true;
	}

	@Override
	public void submitTask(TeamData teamData, ServerPlayer player, ItemStack craftedItem) {
		recordProgress(teamData, player);
	}

	/**
	 * New progress is min(target, max(stored, experience)), so it never drops when experience
	 * falls. With target 100 and stored 40, experience 30 keeps 40 and experience 250 gives 100.
	 * Progress is written only when the value rises.
	 */
	public void recordProgress(TeamData teamData, ServerPlayer player) {
		if (!checkTaskSequence(teamData)) {
			return;
		}

		long currentProgress = teamData.getProgress(this);
		long playerExperience = player.getData(GuildAttachments.GUILD_LEVEL).totalExperience();
		long nextProgress = Math.min(getMaxProgress(), Math.max(currentProgress, playerExperience));

		if (nextProgress > currentProgress) {
			teamData.setProgress(this, nextProgress);
		}
	}

	@Override
	public void writeData(CompoundTag nbt, HolderLookup.Provider provider) {
		super.writeData(nbt, provider);
		// Writes the clamped value, so a saved target is always at least 1.
		nbt.putLong(TARGET_EXPERIENCE_KEY, getMaxProgress());
	}

	@Override
	public void readData(CompoundTag nbt, HolderLookup.Provider provider) {
		super.readData(nbt, provider);
		long value = nbt.getLong(TARGET_EXPERIENCE_KEY);
		// getLong returns 0 for a missing key, so absent data falls back to the default of 100
		// instead of 0.
		targetExperience = value <= 0 ? DEFAULT_TARGET_EXPERIENCE : value;
	}

	@Override
	public void writeNetData(RegistryFriendlyByteBuf buffer) {
		super.writeNetData(buffer);
		buffer.writeVarLong(getMaxProgress());
	}

	@Override
	public void readNetData(RegistryFriendlyByteBuf buffer) {
		super.readNetData(buffer);
		long value = buffer.readVarLong();
		// Applies the same non-positive fallback as readData, so a decoded target is always at
		// least 1.
		targetExperience = value <= 0 ? DEFAULT_TARGET_EXPERIENCE : value;
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void fillConfigGroup(ConfigGroup config) {
		super.fillConfigGroup(config);
		// The editor bounds input to 1 through Long.MAX_VALUE, and the setter clamps to at least 1
		// again.
		config.addLong(
						TARGET_EXPERIENCE_KEY,
						getMaxProgress(),
						value -> targetExperience = Math.max(1, value),
						DEFAULT_TARGET_EXPERIENCE,
						1,
						Long.MAX_VALUE
				)
				.setNameKey("ftbquests.task.elnovan.adventure_experience.target_experience");
	}

	@Override
	public Component getAltTitle() {
		return Component.translatable("ftbquests.task.elnovan.adventure_experience")
				.append(": ")
				.append(Component.literal(Long.toString(getMaxProgress())));
	}
}
