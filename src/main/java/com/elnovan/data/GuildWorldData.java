/*
 * Persists guild-wide state for the whole server in the overworld's saved data: a member-number
 * counter, a shop refresh counter and a task board. The board is a list of available task ids, a
 * list of reserved ids that cannot be listed, and a map from each available id to the game tick
 * when it was listed. New entries get -1 as their listing tick. The next get or
 * expireAvailableTasks call replaces that -1 with the current game time, and expiry then drops
 * tasks once withdrawTicks have passed since that stamp. Consuming or reserving moves an id from
 * available to reserved, and releasing only clears the reservation. Loading parses through the
 * codec, migrates an older slime flag and, for catalog versions below 4, adds a fixed set of
 * tasks.
 */
package com.elnovan.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class GuildWorldData extends SavedData {
    private static final String DATA_NAME = "elnovan_world";
    /**
     * Every field is optional with a default, so a tag missing some fields still parses. A missing
     * available_tasks falls back to the full catalog ids, and a missing task_catalog_version reads
     * as 1, which makes load run the catalog update.
     */
    private static final Codec<GuildWorldData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("next_member_number", 1).forGetter(data -> data.nextMemberNumber),
			ResourceLocation.CODEC.listOf().optionalFieldOf("available_tasks", GuildTaskDefinitions.availableTaskIds()).forGetter(data -> data.availableTasks),
			Codec.INT.optionalFieldOf("task_catalog_version", 1).forGetter(data -> data.taskCatalogVersion),
			ResourceLocation.CODEC.listOf().optionalFieldOf("reserved_tasks", List.of()).forGetter(data -> data.reservedTasks),
			Codec.unboundedMap(ResourceLocation.CODEC, Codec.LONG).optionalFieldOf("available_task_listed_at", Map.of()).forGetter(data -> data.availableTaskListedAt),
			Codec.LONG.optionalFieldOf("shop_refresh_nonce", 0L).forGetter(data -> data.shopRefreshNonce)
    ).apply(instance, GuildWorldData::new));

    private int nextMemberNumber;
    private List<ResourceLocation> availableTasks;
    private int taskCatalogVersion;
    private List<ResourceLocation> reservedTasks;
    /**
     * A value of -1 means the task is listed but not yet stamped, and an absent key is treated the
     * same way through getOrDefault. Keys whose id is no longer listed are pruned by
     * initializeAvailableTaskTimes and expireAvailableTasks.
     */
    private Map<ResourceLocation, Long> availableTaskListedAt;
	private long shopRefreshNonce;

    private GuildWorldData(
            final int nextMemberNumber,
			final List<ResourceLocation> availableTasks,
			final int taskCatalogVersion,
			final List<ResourceLocation> reservedTasks,
			final Map<ResourceLocation, Long> availableTaskListedAt,
			final long shopRefreshNonce) {
        // Clamps member numbers and the version to at least 1 and the nonce to at least 0. The
        // collections are copied into ArrayList and HashMap so that later add, remove and sort
        // calls work even when the codec or a List.of or Map.of default supplied an immutable one.
        this.nextMemberNumber = Math.max(1, nextMemberNumber);
		this.availableTasks = new ArrayList<>(availableTasks == null ? List.of() : availableTasks);
		this.taskCatalogVersion = Math.max(1, taskCatalogVersion);
		this.reservedTasks = new ArrayList<>(reservedTasks == null ? List.of() : reservedTasks);
		this.availableTaskListedAt = new HashMap<>(availableTaskListedAt == null ? Map.of() : availableTaskListedAt);
		this.shopRefreshNonce = Math.max(0L, shopRefreshNonce);
    }

    /**
     * A single instance lives in the overworld's data storage, so every dimension shares it. Each
     * call also stamps any unstamped listing times with the current overworld game time, which
     * starts the withdraw countdown for tasks that were loaded or added with -1.
     */
    public static GuildWorldData get(final MinecraftServer server) {
        ServerLevel level = server.overworld();
        GuildWorldData data = level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        GuildWorldData::create,
                        GuildWorldData::load,
                        null
                ),
                DATA_NAME
        );
        data.initializeAvailableTaskTimes(level.getGameTime());
        return data;
    }

    private static GuildWorldData create() {
		// A fresh world starts at catalog version 4, so updateTaskCatalog never adds its migration
		// set to it. The whole catalog starts available without listing times, and the stamping
		// step in get fills those in.
		return new GuildWorldData(1, GuildTaskDefinitions.availableTaskIds(), 4, List.of(), Map.of(), 0L);
    }

    private static GuildWorldData load(final CompoundTag tag, final HolderLookup.Provider provider) {
        // If parsing fails outright, a fresh default instance is used instead of throwing.
        GuildWorldData data = CODEC.parse(provider.createSerializationContext(NbtOps.INSTANCE), tag)
                .result()
                .orElseGet(GuildWorldData::create);
        // Older saves only stored a single slime task flag
        if (!tag.contains("available_tasks") && tag.contains("slime_task_available")) {
            // This runs only when the tag has no available_tasks list. It replaces the catalog
            // default with just the slime task, or with nothing if the flag is false. The added id
            // has no listing-time entry, so it is stamped later.
            data.availableTasks.clear();
            if (tag.getBoolean("slime_task_available")) {
                data.availableTasks.add(GuildTaskDefinitions.KILL_5_SLIMES);
            }
        }
        // This runs after the migration, so a legacy save, whose version defaults to 1, also gains
        // the version-4 task set.
        data.updateTaskCatalog();
        return data;
    }

    @Override
    public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider provider) {
        // If encoding fails or does not produce a compound, the given tag is returned unchanged.
        CODEC.encodeStart(provider.createSerializationContext(NbtOps.INSTANCE), this).result().ifPresent(encoded -> {
            if (encoded instanceof CompoundTag compoundTag) {
                tag.merge(compoundTag);
            }
        });
        return tag;
    }

    /**
     * Returns the current number and then increments it, so a new world hands out 1, then 2, and
     * so on.
     */
    public int claimNextMemberNumber() {
        int value = this.nextMemberNumber;
        this.nextMemberNumber++;
        this.setDirty();
        return value;
    }

	public long shopRefreshNonce() {
		return this.shopRefreshNonce;
	}

	/**
	 * Returns the value after incrementing, so the first call from 0 returns 1.
	 */
	public long refreshReputationShop() {
		this.shopRefreshNonce++;
		this.setDirty();
		return this.shopRefreshNonce;
	}

	public List<ResourceLocation> availableTasks() {
		// The returned list is an immutable snapshot, so callers cannot change the board through
		// it.
		return List.copyOf(this.availableTasks);
	}

	/**
	 * The withdraw tick is listedAt plus withdrawTicks, computed in long; a task listed at tick
	 * 1000 with 2400 ticks gives 3400. The method returns -1 for a null id, non-positive ticks, an
	 * id that is not listed, or a task not yet stamped.
	 */
	public long availableTaskWithdrawAt(final ResourceLocation taskId, final int withdrawTicks) {
		if (taskId == null || withdrawTicks <= 0 || !this.availableTasks.contains(taskId)) {
			return -1L;
		}

		long listedAt = this.availableTaskListedAt.getOrDefault(taskId, -1L);
		return listedAt < 0L ? -1L : listedAt + withdrawTicks;
	}

	/**
	 * Ids whose single lookup gives -1, including null elements, are left out of the map instead
	 * of being mapped to -1.
	 */
	public Map<ResourceLocation, Long> availableTaskWithdrawAt(final Collection<ResourceLocation> taskIds, final int withdrawTicks) {
		if (withdrawTicks <= 0 || taskIds == null || taskIds.isEmpty()) {
			return Map.of();
		}

		Map<ResourceLocation, Long> withdrawAt = new HashMap<>();
		for (ResourceLocation taskId : taskIds) {
			long value = this.availableTaskWithdrawAt(taskId, withdrawTicks);
			if (value >= 0L) {
				withdrawAt.put(taskId, value);
			}
		}
		return Map.copyOf(withdrawAt);
	}

	public boolean isTaskAvailable(final ResourceLocation taskId) {
		return this.availableTasks.contains(taskId);
	}

	public boolean addTask(final ResourceLocation taskId) {
		// Unknown, already listed and reserved ids are refused. A new entry is unstamped and the
		// list is re-sorted by id string.
		if (!GuildTaskDefinitions.contains(taskId) || this.availableTasks.contains(taskId) || this.reservedTasks.contains(taskId)) {
			return false;
		}

		this.availableTasks.add(taskId);
		this.availableTaskListedAt.put(taskId, -1L);
		this.availableTasks.sort(Comparator.comparing(ResourceLocation::toString));
		this.setDirty();
		return true;
	}

	/**
	 * The id moves from available to reserved, which keeps addTask, refreshAvailableTasks and the
	 * random additions from listing it until releaseTask runs.
	 */
	public boolean consumeTask(final ResourceLocation taskId) {
		if (!this.isTaskAvailable(taskId)) {
			return false;
		}

		this.availableTasks.remove(taskId);
		this.availableTaskListedAt.remove(taskId);
		if (!this.reservedTasks.contains(taskId)) {
			this.reservedTasks.add(taskId);
			this.reservedTasks.sort(Comparator.comparing(ResourceLocation::toString));
		}
		this.setDirty();
		return true;
	}

	/**
	 * Only the reservation is dropped. The task is not relisted; it just becomes eligible for the
	 * next addTask, refresh or random addition.
	 */
	public boolean releaseTask(final ResourceLocation taskId) {
		if (taskId == null || !this.reservedTasks.remove(taskId)) {
			return false;
		}

		this.setDirty();
		return true;
	}

	/**
	 * This works whether or not the task is listed, and a listed task is pulled off the board. It
	 * returns false when the id is already reserved.
	 */
	public boolean reserveTask(final ResourceLocation taskId) {
		if (taskId == null || !GuildTaskDefinitions.contains(taskId) || this.reservedTasks.contains(taskId)) {
			return false;
		}

		this.availableTasks.remove(taskId);
		this.availableTaskListedAt.remove(taskId);
		this.reservedTasks.add(taskId);
		this.reservedTasks.sort(Comparator.comparing(ResourceLocation::toString));
		this.setDirty();
		return true;
	}

	/**
	 * Rebuilds the board from scratch for each rank up to the maximum level. Previous entries and
	 * their stamps are discarded, and every new entry is unstamped. The method returns the new
	 * board size.
	 */
	public int refreshAvailableTasks(final Random random) {
		List<ResourceLocation> refreshedTasks = new ArrayList<>();
		for (String rank : GuildLevelData.ranksUpToLevel(GuildLevelData.MAX_LEVEL)) {
			List<ResourceLocation> candidates = new ArrayList<>(GuildTaskDefinitions.availableTaskIdsForRank(rank));
			candidates.removeIf(this.reservedTasks::contains);
			// Refresh-chance rolls consume random draws before the shuffle, so they affect which
			// tasks the shuffle picks.
			candidates.removeIf(taskId -> !passesRefreshChance(random, taskId));
			Collections.shuffle(candidates, random);

			TaskRefreshRange range = TaskRefreshRange.forRank(rank);
			int maxCount = Math.min(range.max(), candidates.size());
			int minCount = Math.min(range.min(), maxCount);
			// The count is drawn uniformly between the range bounds, both capped by the number of
			// candidates. For rank C (3 to 7) with 5 candidates, max is 5, min is 3 and the count
			// is 3 plus nextInt(3), so 3 to 5. With only 2 candidates, both bounds become 2 and no
			// random number is used.
			int count = maxCount <= minCount ? maxCount : minCount + random.nextInt(maxCount - minCount + 1);
			refreshedTasks.addAll(candidates.subList(0, count));
		}

		Map<ResourceLocation, Long> refreshedTimes = new HashMap<>();
		for (ResourceLocation taskId : refreshedTasks) {
			refreshedTimes.put(taskId, -1L);
		}
		this.availableTasks = refreshedTasks;
		this.availableTaskListedAt = refreshedTimes;
		this.availableTasks.sort(Comparator.comparing(ResourceLocation::toString));
		this.setDirty();
		return this.availableTasks.size();
	}

	public boolean addRandomAvailableTask(final Random random, final int maxTasks, final Collection<ResourceLocation> excludedTasks) {
		// With no rank given, the rank for the minimum level is used.
		return this.addRandomAvailableTask(random, maxTasks, excludedTasks, GuildLevelData.rankForLevel(GuildLevelData.MIN_LEVEL));
	}

	public boolean addRandomAvailableTask(final Random random, final int maxTasks, final Collection<ResourceLocation> excludedTasks, final String rank) {
		// The target is drawn between 1 and maxTasks, and the result is true if at least one task
		// was added.
		return this.addRandomAvailableTasks(random, maxTasks, excludedTasks, rank, 1, maxTasks) > 0;
	}

	public int addRandomAvailableTasks(final Random random, final int maxTasks, final Collection<ResourceLocation> excludedTasks,
			final String rank, final int minTarget, final int maxTarget) {
		String normalizedRank = GuildLevelData.normalizeRank(rank);
		List<ResourceLocation> rankTaskIds = GuildTaskDefinitions.availableTaskIdsForRank(normalizedRank);
		// The limit is the smallest of maxTasks and maxTarget (each raised to at least 1) and the
		// rank's catalog size. For example, maxTasks 6, maxTarget 4, 10 rank tasks and minTarget 2
		// give a limit of 4 and a target of 2 to 4. A rank with no tasks gets a limit and target
		// of 0, so the method returns 0 below.
		int limit = Math.min(Math.max(1, maxTasks), Math.min(Math.max(1, maxTarget), rankTaskIds.size()));
		int minCount = Math.min(Math.max(0, minTarget), limit);
		// The target is drawn before the current count is checked, so a random number is consumed
		// even when nothing gets added.
		int targetCount = limit <= minCount ? limit : minCount + random.nextInt(limit - minCount + 1);

		// Ids that GuildTaskDefinitions does not know count as not belonging to this rank.
		int availableRankCount = (int) this.availableTasks.stream()
				.filter(taskId -> GuildTaskDefinitions.get(taskId).map(task -> task.isRank(normalizedRank)).orElse(false))
				.count();
		if (availableRankCount >= targetCount) {
			return 0;
		}

		List<ResourceLocation> excluded = excludedTasks == null ? List.of() : List.copyOf(excludedTasks);
		List<ResourceLocation> candidates = new ArrayList<>(rankTaskIds);
		// Each candidate's refresh chance is re-rolled on every call.
		candidates.removeIf(taskId -> this.availableTasks.contains(taskId)
				|| this.reservedTasks.contains(taskId)
				|| excluded.contains(taskId)
				|| !passesRefreshChance(random, taskId));
		if (candidates.isEmpty()) {
			return 0;
		}

		Collections.shuffle(candidates, random);
		// Adds only the shortfall, capped by the number of candidates. With 3 tasks listed and a
		// target of 4, one task is added.
		int addCount = Math.min(targetCount - availableRankCount, candidates.size());
		for (ResourceLocation taskId : candidates.subList(0, addCount)) {
			this.availableTasks.add(taskId);
			this.availableTaskListedAt.put(taskId, -1L);
		}
		this.availableTasks.sort(Comparator.comparing(ResourceLocation::toString));
		this.setDirty();
		return addCount;
	}

	/**
	 * Unstamped tasks are stamped with gameTime (floored at 0) and survive this call. Stamped
	 * tasks expire once the elapsed time reaches withdrawTicks: a task listed at 1000 with 2400
	 * ticks stays at tick 3399 and is removed at 3400. Non-positive withdrawTicks skip both
	 * stamping and expiry.
	 */
	public boolean expireAvailableTasks(final long gameTime, final int withdrawTicks) {
		if (withdrawTicks <= 0) {
			return false;
		}

		boolean changed = false;
		Iterator<ResourceLocation> iterator = this.availableTasks.iterator();
		while (iterator.hasNext()) {
			ResourceLocation taskId = iterator.next();
			long listedAt = this.availableTaskListedAt.getOrDefault(taskId, -1L);
			if (listedAt < 0L) {
				this.availableTaskListedAt.put(taskId, Math.max(0L, gameTime));
				changed = true;
				continue;
			}

			if (gameTime - listedAt >= withdrawTicks) {
				// Removing through the iterator avoids a ConcurrentModificationException on the
				// list being walked.
				iterator.remove();
				this.availableTaskListedAt.remove(taskId);
				changed = true;
			}
		}

		// Prunes listing times for ids that are no longer listed, such as those removed above.
		if (this.availableTaskListedAt.keySet().removeIf(taskId -> !this.availableTasks.contains(taskId))) {
			changed = true;
		}
		if (changed) {
			this.setDirty();
		}
		return changed;
	}

	/**
	 * Does the same stamping and pruning as expireAvailableTasks but never removes a task. It
	 * marks the data dirty only on a change, so a plain get does not force a save.
	 */
	private void initializeAvailableTaskTimes(final long gameTime) {
		boolean changed = false;
		for (ResourceLocation taskId : this.availableTasks) {
			if (this.availableTaskListedAt.getOrDefault(taskId, -1L) < 0L) {
				this.availableTaskListedAt.put(taskId, Math.max(0L, gameTime));
				changed = true;
			}
		}
		if (this.availableTaskListedAt.keySet().removeIf(taskId -> !this.availableTasks.contains(taskId))) {
			changed = true;
		}
		if (changed) {
			this.setDirty();
		}
	}

	/**
	 * A one-time migration, run only from load, that adds a fixed id set, skipping ids already
	 * listed or reserved, and then records version 4.
	 */
	private void updateTaskCatalog() {
		if (this.taskCatalogVersion >= 4) {
			return;
		}

		this.addTaskIfKnown(GuildTaskDefinitions.KILL_5_HOUND_DOGS);
		this.addTaskIfKnown(GuildTaskDefinitions.KILL_5_BARGHESTS);
		this.addTaskIfKnown(GuildTaskDefinitions.COLLECT_5_MAGIC_ORE_SHARDS);
		this.addTaskIfKnown(GuildTaskDefinitions.COLLECT_10_MEDIUM_QUALITY_MAGIC_CRYSTALS);
		this.addTaskIfKnown(GuildTaskDefinitions.COLLECT_3_PALM_SAPLINGS);
		this.addTaskIfKnown(GuildTaskDefinitions.COLLECT_5_RAW_BLADE_TIGER_MEAT);
		this.addTaskIfKnown(GuildTaskDefinitions.COLLECT_5_RAW_GIANT_BAT_MEAT);
		this.addTaskIfKnown(GuildTaskDefinitions.CRAFT_3_HIGH_POTIONS);
		this.addTaskIfKnown(GuildTaskDefinitions.COLLECT_2_SISSIE_FINS);
		this.addTaskIfKnown(GuildTaskDefinitions.COLLECT_20_MONSTER_LEATHER_C);
		this.addTaskIfKnown(GuildTaskDefinitions.COLLECT_10_MONSTER_LEATHER_B);
		this.addTaskIfKnown(GuildTaskDefinitions.COLLECT_4_HIPOKUTE_FLOWERS);
		this.addTaskIfKnown(GuildTaskDefinitions.COLLECT_3_BATTLEWILL_MANUALS);
		this.addTaskIfKnown(GuildTaskDefinitions.CRAFT_20_TRAINING_DUMMIES);
		this.addTaskIfKnown(GuildTaskDefinitions.CRAFT_8_BRICKS_MAGIC_ENGINES);
		this.addTaskIfKnown(GuildTaskDefinitions.COLLECT_64_OAK_TOOL_RACKS);
		this.addTaskIfKnown(GuildTaskDefinitions.CRAFT_2_KILN_MITHRIL);
		this.availableTasks.sort(Comparator.comparing(ResourceLocation::toString));
		this.taskCatalogVersion = 4;
		this.setDirty();
	}

	private void addTaskIfKnown(final ResourceLocation taskId) {
		// Ids unknown to the catalog are skipped, and added ids are unstamped.
		if (GuildTaskDefinitions.contains(taskId) && !this.availableTasks.contains(taskId) && !this.reservedTasks.contains(taskId)) {
			this.availableTasks.add(taskId);
			this.availableTaskListedAt.put(taskId, -1L);
		}
	}

	/**
	 * A chance of 1 or more, or an unknown id, passes without drawing a random number. Otherwise a
	 * task with chance 0.25 passes when nextDouble is below 0.25, and a chance of 0 or less never
	 * passes.
	 */
	private static boolean passesRefreshChance(final Random random, final ResourceLocation taskId) {
		double chance = GuildTaskDefinitions.get(taskId)
				.map(task -> task.refreshChance())
				.orElse(1.0);
		return chance >= 1.0 || random.nextDouble() < chance;
	}

	/**
	 * The compact constructor clamps min to at least 0 and max to at least min, so (5, 2) becomes
	 * (5, 5).
	 */
	public record TaskRefreshRange(int min, int max) {
		public TaskRefreshRange {
			min = Math.max(0, min);
			max = Math.max(min, max);
		}

		public static TaskRefreshRange forRank(final String rank) {
			// The rank is normalized first, and any rank not matched below gets the range 4 to 9.
			return switch (GuildLevelData.normalizeRank(rank)) {
				case "E", "D" -> new TaskRefreshRange(3, 8);
				case "C" -> new TaskRefreshRange(3, 7);
				case "B", "A" -> new TaskRefreshRange(2, 5);
				case "S" -> new TaskRefreshRange(1, 3);
				default -> new TaskRefreshRange(4, 9);
			};
		}
	}
}
