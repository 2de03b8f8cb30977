/*
 * One-shot task that completes when a guild task is finished at a rank accepted by its configured
 * filter, where ANY accepts every rank. The filter is stored in NBT and network data by its
 * lowercase serialized name. It is read back through a lookup that ignores case and falls back to
 * ANY. The config editor offers the filter as an enum choice, with translated names built from the
 * same serialized names used in the title.
 */
package com.elnovan.compat.ftbquests;

import com.elnovan.data.GuildLevelData;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public class CompleteGuildTask extends AbstractGuildEventTask {
	private static final String RANK_FILTER_KEY = "rank_filter";
	/**
	 * NameMap uses ANY as the default, ids from serialized names, and display names from one
	 * translation key per filter.
	 */
	private static final NameMap<RankFilter> RANK_FILTERS = NameMap.of(RankFilter.ANY, RankFilter.values())
			.id(RankFilter::serializedName)
			.name(filter -> Component.translatable(
					"ftbquests.task.elnovan.complete_guild_task.rank_filter." + filter.serializedName()))
			.create();

	private RankFilter rankFilter = RankFilter.ANY;

	public CompleteGuildTask(long id, Quest quest) {
		super(id, quest);
	}

	@Override
	public TaskType getType() {
		return GuildFtbQuestTaskTypes.COMPLETE_GUILD_TASK;
	}

	/**
	 * Adds only the rank check. The completed and sequence checks still come from the base
	 * recordCompletion.
	 */
	public void recordCompletion(TeamData teamData, ServerPlayer player, String completedRank) {
		if (rankFilter.matches(completedRank)) {
			super.recordCompletion(teamData, player);
		}
	}

	@Override
	public void writeData(CompoundTag nbt, HolderLookup.Provider provider) {
		super.writeData(nbt, provider);
		nbt.putString(RANK_FILTER_KEY, rankFilter.serializedName());
	}

	@Override
	public void readData(CompoundTag nbt, HolderLookup.Provider provider) {
		super.readData(nbt, provider);
		rankFilter = RankFilter.fromSerializedName(nbt.getString(RANK_FILTER_KEY));
	}

	@Override
	public void writeNetData(RegistryFriendlyByteBuf buffer) {
		super.writeNetData(buffer);
		// Strings are capped at 16 characters, and readNetData uses the same limit. Every
		// serialized name is one to three characters.
		buffer.writeUtf(rankFilter.serializedName(), 16);
	}

	@Override
	public void readNetData(RegistryFriendlyByteBuf buffer) {
		super.readNetData(buffer);
		rankFilter = RankFilter.fromSerializedName(buffer.readUtf(16));
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void fillConfigGroup(ConfigGroup config) {
		super.fillConfigGroup(config);
		config.addEnum(
						RANK_FILTER_KEY,
						rankFilter,
						value -> rankFilter = value,
						RANK_FILTERS,
						RankFilter.ANY
				)
				.setNameKey("ftbquests.task.elnovan.complete_guild_task.rank_filter");
	}

	@Override
	public Component getAltTitle() {
		return Component.translatable("ftbquests.task.elnovan.complete_guild_task")
				.append(": ")
				.append(Component.translatable(
						"ftbquests.task.elnovan.complete_guild_task.rank_filter." + rankFilter.serializedName()));
	}

	private enum RankFilter {
		ANY("any"),
		A("a"),
		B("b"),
		C("c"),
		D("d"),
		E("e"),
		F("f");

		private final String serializedName;

		RankFilter(String serializedName) {
			this.serializedName = serializedName;
		}

		private String serializedName() {
			return serializedName;
		}

		/**
		 * Compares the constant's upper-case name, not its serialized name, with the output of
		 * normalizeRank. So filter B matches only when normalizeRank returns exactly "B".
		 */
		private boolean matches(String rank) {
			return this == ANY || this.name().equals(GuildLevelData.normalizeRank(rank));
		}

		/**
		 * Accepts either form in any case, so "b" or "B" both give B. An unknown value gives ANY,
		 * as do the empty string a missing NBT key yields and null, since equalsIgnoreCase(null)
		 * is false.
		 */
		private static RankFilter fromSerializedName(String value) {
			for (RankFilter filter : values()) {
				if (filter.serializedName.equalsIgnoreCase(value) || filter.name().equalsIgnoreCase(value)) {
					return filter;
				}
			}
			return ANY;
		}
	}
}
