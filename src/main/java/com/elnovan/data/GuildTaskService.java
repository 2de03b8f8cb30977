/*
 * Runs the guild commission lifecycle on the server: it filters the shared world task board into
 * each player's visible list, accepts tasks for solo players or whole parties, tracks progress
 * from kills, structure visits and spawned targets, and pays out or fails tasks. Every change
 * follows the same pattern: read an immutable board attachment, derive an updated copy, and only
 * when it differs, store it, sync it to the client and then patch the matching task items. Task
 * ids are claimed from and released back to GuildWorldData, so every path that ends a task
 * (completion, expiry, failure, party invalidation) releases the id. A static biome-search cache
 * shared by all levels keeps board refreshes from repeating expensive biome lookups.
 */
package com.elnovan.data;

import com.mojang.datafixers.util.Pair;
import com.elnovan.compat.GuildCompatHooks;
import com.elnovan.config.GuildConfig;
import com.elnovan.registry.GuildAttachments;
import com.elnovan.registry.GuildItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/**
 * Stateless holder of static entry points; every method reads and writes player attachments and
 * world data directly, so callers need no instance.
 */
public final class GuildTaskService {
    /**
     * Half-size of the box around the player's bounding box, inflated on all three axes, that is
     * scanned for dropped task items to remove or invalidate.
     */
    private static final double DROPPED_TASK_ITEM_CLEANUP_RADIUS = 128.0D;
    /**
     * Fraction of total guild experience removed per failed task, rounded up and never less than
     * 1.
     */
    private static final double TASK_FAILURE_EXPERIENCE_PENALTY = 0.10D;
    private static final double EVOLVED_TRACKED_ENTITY_SEARCH_RADIUS = 128.0D;
    /**
     * Width in blocks of the grid cells used to bucket player positions for the spawn-context
     * cache.
     */
    private static final int SPAWN_CONTEXT_CACHE_BLOCK_SIZE = 256;
    private static final long SPAWN_CONTEXT_CACHE_TICKS = 600L;
    /**
     * Once the cache reaches this size, stale entries are purged first and arbitrary entries after
     * that, so it never holds more than this many.
     */
    private static final int MAX_SPAWN_CONTEXT_CACHE_ENTRIES = 2048;
    /**
     * Chunk radius passed to the structure locator when a visit task's target is picked at
     * acceptance.
     */
    private static final int VISIT_STRUCTURE_SEARCH_RADIUS_CHUNKS = 128;
    /**
     * The title is granted only when the completed count is strictly greater than this, so the
     * 51st completion is the first that can trigger it.
     */
    private static final int COMMISSION_MONSTER_COMPLETED_TASKS = 50;
    private static final String COMMISSION_MONSTER_TITLE = "&4委托怪物";
    /**
     * Static and shared by every level and player; the key carries the dimension and task id so
     * entries from different worlds or tasks never collide.
     */
    private static final Map<SpawnContextCacheKey, SpawnContextCacheEntry> SPAWN_CONTEXT_CACHE = new HashMap<>();
    private static final ResourceLocation ORC_LORD_ENTITY = ResourceLocation.fromNamespaceAndPath("tensura", "orc_lord");
    private static final ResourceLocation ORC_DISASTER_ENTITY = ResourceLocation.fromNamespaceAndPath("tensura", "orc_disaster");

    private GuildTaskService() {
    }

    /**
     * Recomputes the player's available list first so the attachment sync that follows always
     * carries the refreshed list.
     */
    public static void syncToPlayer(ServerPlayer player) {
        syncTaskAvailabilityToPlayer(player);
        player.syncData(GuildAttachments.GUILD_TASK_BOARD);
    }

    /**
     * Reservations for every online player are applied before any board is rebuilt, so each
     * player's filtered list is computed against the same reservation state.
     */
    public static void syncTaskAvailabilityToAll(MinecraftServer server) {
        reserveOnlineActiveTasks(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncToPlayer(player);
        }
    }

    /**
     * Marks every task that an online player already holds as reserved in the world data; it runs
     * on each full sync.
     */
    private static void reserveOnlineActiveTasks(MinecraftServer server) {
        GuildWorldData worldData = GuildWorldData.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            for (GuildTaskBoardData.ActiveTask activeTask : player.getData(GuildAttachments.GUILD_TASK_BOARD).activeTasks()) {
                worldData.reserveTask(activeTask.taskId());
            }
        }
    }

    /**
     * Rebuilds one player's visible task list from the world board, keeping only known tasks the
     * player's level unlocks and whose spawn biomes exist nearby. The player's own active tasks
     * are reserved first, and the attachment is written only when the result differs.
     */
    private static void syncTaskAvailabilityToPlayer(ServerPlayer player) {
        GuildTaskBoardData current = player.getData(GuildAttachments.GUILD_TASK_BOARD);
        GuildWorldData worldData = GuildWorldData.get(player.server);
        for (GuildTaskBoardData.ActiveTask activeTask : current.activeTasks()) {
            worldData.reserveTask(activeTask.taskId());
        }
        GuildLevelData levelData = player.getData(GuildAttachments.GUILD_LEVEL);
        // Party-only tasks are judged against the highest level among online party members, while
        // other tasks use the player's own level.
        GuildLevelData partyLevelData = GuildPartyService.isInParty(player) ? GuildPartyService.highestOnlinePartyLevel(player) : levelData;
        // A party with only the player online does not count, so party-only tasks stay hidden for
        // a lone party member.
        boolean hasRealParty = GuildPartyService.isInParty(player) && GuildPartyService.onlinePartyMemberCount(player) > 1;
        List<ResourceLocation> availableTasks = worldData.availableTasks().stream()
                .filter(taskId -> GuildTaskDefinitions.get(taskId)
                        .map(task -> canDisplayAvailableTask(player, taskId, task, levelData, partyLevelData, hasRealParty))
                        .orElse(false))
                .toList();
        // The withdraw times are computed from the filtered list only, so hidden tasks carry no
        // deadline on this player's board.
        GuildTaskBoardData updated = current.withAvailableTasks(availableTasks, worldData.availableTaskWithdrawAt(availableTasks, GuildConfig.commissionWithdrawTicks()));
        if (!updated.equals(current)) {
            player.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
        }
    }

    /**
     * Decides visibility using the cached biome check, unlike canAccessTask, which runs the full
     * search on accept; a stale cached result can therefore show or hide a task for up to the
     * cache lifetime.
     */
    private static boolean canDisplayAvailableTask(
            ServerPlayer player,
            ResourceLocation taskId,
            GuildTaskDefinitions.GuildTaskDefinition task,
            GuildLevelData levelData,
            GuildLevelData partyLevelData,
            boolean hasRealParty) {
        boolean unlocked = task.partyOnly()
                ? hasRealParty && task.isUnlockedFor(partyLevelData)
                : task.isUnlockedFor(levelData);
        return unlocked && hasCachedSpawnTargetContext(player, taskId, task);
    }

    /**
     * Adds a task to the world board and pushes the new availability to every online player only
     * when the board actually changed.
     */
    public static boolean addTask(MinecraftServer server, ResourceLocation taskId) {
        boolean changed = GuildWorldData.get(server).addTask(taskId);
        if (changed) {
            syncTaskAvailabilityToAll(server);
        }
        return changed;
    }

    /**
     * Rerolls the world board with a fresh unseeded Random and returns the count reported by the
     * world data, then resyncs everyone.
     */
    public static int refreshTasks(MinecraftServer server) {
        int count = GuildWorldData.get(server).refreshAvailableTasks(new Random());
        syncTaskAvailabilityToAll(server);
        return count;
    }

    /**
     * Uses the rank of the minimum guild level as the refresh range.
     */
    public static boolean autoUpdateTasks(MinecraftServer server) {
        return autoUpdateTasks(server, GuildLevelData.rankForLevel(GuildLevelData.MIN_LEVEL));
    }

    /**
     * Tops up the world board with random tasks for the given rank and returns true only when at
     * least one task was added. Nothing happens with no players online, so an empty server's board
     * does not grow.
     */
    public static boolean autoUpdateTasks(MinecraftServer server, String rank) {
        if (server.getPlayerList().getPlayerCount() <= 0) {
            return false;
        }

        // Ids currently held by online players are handed to the world data so the random top-up
        // can take them into account.
        Set<ResourceLocation> acceptedTasks = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            for (GuildTaskBoardData.ActiveTask activeTask : player.getData(GuildAttachments.GUILD_TASK_BOARD).activeTasks()) {
                acceptedTasks.add(activeTask.taskId());
            }
        }

        GuildWorldData.TaskRefreshRange range = GuildWorldData.TaskRefreshRange.forRank(rank);
        // The target size is the smaller of the configured board cap and the rank range's maximum;
        // for example a cap of 8 with a range of 3 to 5 targets 5.
        int added = GuildWorldData.get(server).addRandomAvailableTasks(
                new Random(),
                Math.min(GuildConfig.commissionBoardMaxTasks(), range.max()),
                acceptedTasks,
                rank,
                range.min(),
                range.max());
        if (added > 0) {
            syncTaskAvailabilityToAll(server);
        }
        return added > 0;
    }

    /**
     * Withdraws board tasks older than the configured withdraw time, measured on the overworld
     * clock so every dimension agrees. It is skipped when nobody is online.
     */
    public static boolean expireAvailableTasks(MinecraftServer server) {
        if (server.getPlayerList().getPlayerCount() <= 0) {
            return false;
        }
        boolean changed = GuildWorldData.get(server).expireAvailableTasks(
                server.overworld().getGameTime(),
                GuildConfig.commissionWithdrawTicks());
        if (changed) {
            syncTaskAvailabilityToAll(server);
        }
        return changed;
    }

    /**
     * Entry point for a board click. Expired board tasks are withdrawn first, so a task shown on a
     * stale client list can no longer be taken. A party member who is not the leader is refused
     * and resynced, so only leaders accept for a party.
     */
    public static boolean acceptTask(ServerPlayer player, ResourceLocation taskId, long gameTime) {
        expireAvailableTasks(player.server);
        if (!canAccessTask(player, taskId)) {
            syncToPlayer(player);
            return false;
        }
        if (GuildPartyService.isInParty(player)) {
            if (!GuildPartyService.isPartyLeader(player)) {
                syncToPlayer(player);
                return false;
            }
            return acceptPartyTask(player, taskId, gameTime);
        }
        return acceptSoloTask(player, taskId, gameTime);
    }

    /**
     * Accepts for a player outside a party. The target is generated before the task is consumed
     * from the world board, so a failed biome or structure search leaves the task available for
     * someone else. Any refusal resyncs the player so the client drops its stale view.
     */
    private static boolean acceptSoloTask(ServerPlayer player, ResourceLocation taskId, long gameTime) {
        Optional<GuildTaskDefinitions.GuildTaskDefinition> task = GuildTaskDefinitions.get(taskId);
        // A missing definition maps to false here and passes this check; the later steps still run
        // with an empty definition.
        if (task.map(GuildTaskDefinitions.GuildTaskDefinition::partyOnly).orElse(false)) {
            syncToPlayer(player);
            return false;
        }
        if (!canAcceptTask(player, taskId)) {
            syncToPlayer(player);
            return false;
        }
        Optional<BlockPos> targetPos = task.flatMap(value -> generateTaskTarget(player, value));
        if (task.map(GuildTaskService::requiresGeneratedTarget).orElse(false) && targetPos.isEmpty()) {
            syncToPlayer(player);
            return false;
        }
        // consumeTask is the claim on the shared board; false means another player took it first
        // or it was withdrawn.
        if (!GuildWorldData.get(player.server).consumeTask(taskId)) {
            syncToPlayer(player);
            return false;
        }
        GuildTaskBoardData current = player.getData(GuildAttachments.GUILD_TASK_BOARD);
        // Rolled once here so the count stored on the board and on the task item stays fixed for
        // the task's lifetime.
        int requiredCount = generatedRequiredCount(task);
        GuildTaskBoardData updated = current.acceptTask(taskId, gameTime, taskTimeLimitTicks(task), Optional.empty(), targetPos, requiredCount);
        if (!updated.equals(current)) {
            applyAcceptedTask(player, current, updated, taskId);
            syncTaskAvailabilityToAll(player.server);
            return true;
        }
        syncTaskAvailabilityToAll(player.server);
        return false;
    }

    /**
     * Accepts one task for every online party member at once. Each member must have room and must
     * not already hold the task, otherwise nobody gets it. The target is generated around the
     * leader and the same target, time limit and required count are written to every member,
     * stamped with the leader's id so progress and completion can later be grouped.
     */
    private static boolean acceptPartyTask(ServerPlayer leader, ResourceLocation taskId, long gameTime) {
        List<ServerPlayer> members = GuildPartyService.onlinePartyMembers(leader);
        Optional<GuildTaskDefinitions.GuildTaskDefinition> task = GuildTaskDefinitions.get(taskId);
        // Party-only tasks need at least two online members; other tasks may be accepted by a
        // party of one online player.
        if (members.isEmpty() || task.isEmpty() || (task.get().partyOnly() && members.size() <= 1)) {
            syncToPlayer(leader);
            return false;
        }
        for (ServerPlayer member : members) {
            if (!canAcceptTask(member, taskId)) {
                syncToPlayer(leader);
                return false;
            }
        }

        int timeLimitTicks = taskTimeLimitTicks(task);
        Optional<BlockPos> targetPos = task.flatMap(value -> generateTaskTarget(leader, value));
        if (task.map(GuildTaskService::requiresGeneratedTarget).orElse(false) && targetPos.isEmpty()) {
            syncToPlayer(leader);
            return false;
        }
        if (!GuildWorldData.get(leader.server).consumeTask(taskId)) {
            syncToPlayer(leader);
            return false;
        }
        int requiredCount = generatedRequiredCount(task);
        for (ServerPlayer member : members) {
            GuildTaskBoardData current = member.getData(GuildAttachments.GUILD_TASK_BOARD);
            GuildTaskBoardData updated = current.acceptTask(taskId, gameTime, timeLimitTicks, Optional.of(leader.getUUID()), targetPos, requiredCount);
            applyAcceptedTask(member, current, updated, taskId);
        }
        syncTaskAvailabilityToAll(leader.server);
        return true;
    }

    /**
     * Capacity comes from the player's level (see maxAcceptedTasks), and the same task id can be
     * held only once.
     */
    private static boolean canAcceptTask(ServerPlayer player, ResourceLocation taskId) {
        GuildTaskBoardData current = player.getData(GuildAttachments.GUILD_TASK_BOARD);
        return current.activeTaskCount() < maxAcceptedTasks(player)
                && !current.hasAcceptedTask(taskId);
    }

    /**
     * Accept-time gate: runs the uncached biome search, then applies the same unlock rules as the
     * board filter. Unknown task ids are never accessible.
     */
    private static boolean canAccessTask(ServerPlayer player, ResourceLocation taskId) {
        GuildLevelData levelData = player.getData(GuildAttachments.GUILD_LEVEL);
        return GuildTaskDefinitions.get(taskId).map(task -> {
            if (!hasSpawnTargetContext(player, task)) {
                return false;
            }
            if (!task.partyOnly()) {
                return task.isUnlockedFor(levelData);
            }
            return GuildPartyService.isInParty(player)
                    && GuildPartyService.onlinePartyMemberCount(player) > 1
                    && task.isUnlockedFor(GuildPartyService.highestOnlinePartyLevel(player));
        }).orElse(false);
    }

    /**
     * Tasks that spawn no target, or that allow any biome, always pass; otherwise an allowed biome
     * must lie within the task's spawn radius of the player.
     */
    private static boolean hasSpawnTargetContext(ServerPlayer player, GuildTaskDefinitions.GuildTaskDefinition task) {
        if (!task.isSpawnTargetTask() || task.spawnBiomes().isEmpty()) {
            return true;
        }
        return findClosestAllowedBiome(player.serverLevel(), player.blockPosition(), task, task.spawnRadius()).isPresent();
    }

    /**
     * Cached variant of hasSpawnTargetContext used when building board lists for many players,
     * since a biome search for each task and player on every sync is costly.
     */
    private static boolean hasCachedSpawnTargetContext(
            ServerPlayer player,
            ResourceLocation taskId,
            GuildTaskDefinitions.GuildTaskDefinition task) {
        if (!task.isSpawnTargetTask() || task.spawnBiomes().isEmpty()) {
            return true;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        SpawnContextCacheKey key = SpawnContextCacheKey.of(level, taskId, player.blockPosition(), task.spawnRadius());
        SpawnContextCacheEntry cached = SPAWN_CONTEXT_CACHE.get(key);
        // Entries are reused for at most 600 ticks; one stamped later than now comes from another
        // world's clock and is stale. The key buckets positions into 256-block cells, so nearby
        // players share a single biome search result.
        if (cached != null && cached.gameTime() <= now && now - cached.gameTime() <= SPAWN_CONTEXT_CACHE_TICKS) {
            return cached.hasContext();
        }
        boolean hasContext = hasSpawnTargetContext(player, task);
        putSpawnContextCache(key, new SpawnContextCacheEntry(hasContext, now), now);
        return hasContext;
    }

    /**
     * Stores a cache entry while holding the size bound. Expired and future-stamped entries are
     * purged first; if the map is still full, entries are removed in HashMap iteration order until
     * one slot is free.
     */
    private static void putSpawnContextCache(SpawnContextCacheKey key, SpawnContextCacheEntry entry, long now) {
        if (SPAWN_CONTEXT_CACHE.size() >= MAX_SPAWN_CONTEXT_CACHE_ENTRIES) {
            SPAWN_CONTEXT_CACHE.entrySet().removeIf(cached -> cached.getValue().gameTime() > now || now - cached.getValue().gameTime() > SPAWN_CONTEXT_CACHE_TICKS);
        }
        while (SPAWN_CONTEXT_CACHE.size() >= MAX_SPAWN_CONTEXT_CACHE_ENTRIES) {
            Iterator<SpawnContextCacheKey> iterator = SPAWN_CONTEXT_CACHE.keySet().iterator();
            // Guards the loop in case the map empties before the size drops, which only happens if
            // the bound is zero or less.
            if (!iterator.hasNext()) {
                break;
            }
            iterator.next();
            iterator.remove();
        }
        SPAWN_CONTEXT_CACHE.put(key, entry);
    }

    /**
     * Commits an accepted task for one player: stores and syncs the board, bumps the member's
     * accepted-task counter, then hands out the task item built from the stored ActiveTask so the
     * item carries the final target and count.
     */
    private static void applyAcceptedTask(ServerPlayer player, GuildTaskBoardData current, GuildTaskBoardData updated, ResourceLocation taskId) {
        if (updated.equals(current)) {
            return;
        }
        player.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
        player.syncData(GuildAttachments.GUILD_TASK_BOARD);
        player.setData(GuildAttachments.GUILD_MEMBER, player.getData(GuildAttachments.GUILD_MEMBER).withAcceptedTask());
        player.syncData(GuildAttachments.GUILD_MEMBER);
        updated.activeTask(taskId).ifPresent(task -> giveTaskItem(player, task));
    }

    /**
     * Public kill hook for ordinary kills; no entity id is passed, so it cannot satisfy tasks that
     * track a specific spawned entity.
     */
    public static boolean addKill(ServerPlayer killer, ResourceLocation entityType, BlockPos killPos) {
        return addKill(killer, entityType, Optional.empty(), killPos);
    }

    /**
     * Credits a kill to the killer, then mirrors it to the killer's online party members. Expired
     * tasks are failed first so a kill cannot count toward a task already past its deadline. The
     * party copy runs even when the killer's own board did not change, because members may hold
     * party tasks the killer lacks.
     */
    private static boolean addKill(
            ServerPlayer killer,
            ResourceLocation entityType,
            Optional<UUID> killedEntityId,
            BlockPos killPos) {
        expireTasks(killer);
        // Falls back to the killer's own position when no kill position is given.
        BlockPos progressPos = killPos == null ? killer.blockPosition() : killPos;
        // Party progress counts only when the killer's party has more than one member online.
        boolean partyReady = GuildPartyService.partyLeaderId(killer)
                .map(leaderId -> GuildPartyService.onlinePartyMembers(killer.server, leaderId).size() > 1)
                .orElse(false);
        GuildTaskBoardData current = killer.getData(GuildAttachments.GUILD_TASK_BOARD);
        GuildTaskBoardData updated = current.addKillFor(entityType, killedEntityId, killer.serverLevel(), progressPos, partyReady, killer.serverLevel().getGameTime(), GuildConfig.commissionTimeLimitTicks());
        if (!updated.equals(current)) {
            killer.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
            killer.syncData(GuildAttachments.GUILD_TASK_BOARD);
            // All active task items are refreshed, since one kill can advance several tasks.
            updateTaskItems(killer, updated.activeTasks());
            syncPartyKillProgress(killer, entityType, killedEntityId, progressPos);
            return true;
        }
        syncPartyKillProgress(killer, entityType, killedEntityId, progressPos);
        return false;
    }

    private static void syncPartyKillProgress(ServerPlayer killer, ResourceLocation entityType, BlockPos killPos) {
        syncPartyKillProgress(killer, entityType, Optional.empty(), killPos);
    }

    /**
     * Gives every other online member of the killer's party the kill under the party's leader id;
     * the killer is skipped because addKill already updated them. Each member's expired tasks are
     * failed first, as for the killer.
     */
    private static void syncPartyKillProgress(
            ServerPlayer killer,
            ResourceLocation entityType,
            Optional<UUID> killedEntityId,
            BlockPos killPos) {
        Optional<UUID> leaderId = GuildPartyService.partyLeaderId(killer);
        if (leaderId.isEmpty()) {
            return;
        }
        boolean partyReady = GuildPartyService.onlinePartyMembers(killer.server, leaderId.get()).size() > 1;
        for (ServerPlayer member : GuildPartyService.onlinePartyMembers(killer.server, leaderId.get())) {
            if (member.getUUID().equals(killer.getUUID())) {
                continue;
            }
            expireTasks(member);
            GuildTaskBoardData current = member.getData(GuildAttachments.GUILD_TASK_BOARD);
            // The kill position is checked in the killer's level while the game time is read from
            // the member's level.
            GuildTaskBoardData updated = current.addPartyKillFor(entityType, killedEntityId, leaderId.get(), killer.serverLevel(), killPos, partyReady, member.serverLevel().getGameTime(), GuildConfig.commissionTimeLimitTicks());
            if (!updated.equals(current)) {
                member.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
                member.syncData(GuildAttachments.GUILD_TASK_BOARD);
                updateTaskItems(member, updated.activeTasks());
            }
        }
    }

    /**
     * Fails every active task whose time limit has passed and cleans up after each: the tracked
     * entity is discarded, held and nearby dropped task items are removed, and the id is released
     * to the world board. Returns true only when something expired.
     */
    public static boolean expireTasks(ServerPlayer player) {
        GuildTaskBoardData current = player.getData(GuildAttachments.GUILD_TASK_BOARD);
        if (!current.hasActiveTask()) {
            return false;
        }
        GuildTaskBoardData updated = current.failExpiredTasks(player.serverLevel().getGameTime(), GuildConfig.commissionTimeLimitTicks());
        if (updated.equals(current)) {
            return false;
        }
        // The expired set is the difference between the old and new boards: an id present before
        // but no longer accepted afterwards.
        List<ResourceLocation> expiredTasks = new ArrayList<>();
        for (GuildTaskBoardData.ActiveTask activeTask : current.activeTasks()) {
            if (!updated.hasAcceptedTask(activeTask.taskId())) {
                expiredTasks.add(activeTask.taskId());
            }
        }
        for (ResourceLocation taskId : expiredTasks) {
            // The tracked entity is read from the old board, since the updated one no longer has
            // the active task.
            current.activeTask(taskId).ifPresent(activeTask -> removeTrackedEntity(player.server, activeTask));
            removeTaskItems(player, taskId);
            removeDroppedTaskItems(player, taskId);
            GuildWorldData.get(player.server).releaseTask(taskId);
        }
        player.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
        player.syncData(GuildAttachments.GUILD_TASK_BOARD);
        // The failure counter and experience penalty scale with the number of tasks that expired
        // in this call; for example two expired tasks apply two compounded penalties.
        player.setData(GuildAttachments.GUILD_MEMBER, player.getData(GuildAttachments.GUILD_MEMBER).withFailedTasks(expiredTasks.size()));
        player.syncData(GuildAttachments.GUILD_MEMBER);
        applyTaskFailurePenalty(player, expiredTasks.size());
        return true;
    }

    /**
     * Clears a failed entry the player has acknowledged; returns false when there was nothing to
     * dismiss.
     */
    public static boolean dismissFailedTask(ServerPlayer player, ResourceLocation taskId) {
        GuildTaskBoardData current = player.getData(GuildAttachments.GUILD_TASK_BOARD);
        GuildTaskBoardData updated = current.dismissFailedTask(taskId);
        if (updated.equals(current)) {
            return false;
        }
        player.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
        player.syncData(GuildAttachments.GUILD_TASK_BOARD);
        return true;
    }

    /**
     * Turns in a task. Expired tasks are failed first, then the task must still be active, known,
     * unexpired and meet its completion rule. Party tasks go to completePartyTask. A solo task's
     * reward penalty is read before anything is paid, then items are taken, rewards, experience
     * and coins are given, task items are cleaned up and the id is released.
     */
    public static boolean completeTask(ServerPlayer player, ResourceLocation taskId) {
        expireTasks(player);
        GuildTaskBoardData current = player.getData(GuildAttachments.GUILD_TASK_BOARD);
        Optional<GuildTaskBoardData.ActiveTask> activeTask = current.activeTask(taskId);
        Optional<GuildTaskDefinitions.GuildTaskDefinition> task = activeTask.map(GuildTaskBoardData.ActiveTask::taskId).flatMap(GuildTaskDefinitions::get);
        // isTaskExpired is checked again after expireTasks, so a task that is expired by the
        // board's own rule is refused even if it was not removed.
        if (activeTask.isEmpty() || task.isEmpty()
                || current.isTaskExpired(taskId, player.serverLevel().getGameTime(), GuildConfig.commissionTimeLimitTicks())
                || !canCompleteTask(player, current, taskId, task.get())) {
            return false;
        }
        if (activeTask.get().partyLeaderId().isPresent()) {
            return completePartyTask(player, taskId, activeTask.get(), task.get(), current);
        }
        GuildTaskBoardData updated = current.completeTask(taskId);
        if (updated.equals(current)) {
            return false;
        }
        GuildTaskRewardPenalty rewardPenalty = GuildTaskRewardPenalty.forPlayer(player);
        consumeRequiredItems(player, task.get());
        giveTaskReward(player, task.get(), rewardPenalty);
        giveTaskExperience(player, task.get(), rewardPenalty);
        GuildReputationShopService.awardGuildTaskCoins(player, task.get().rank(), rewardPenalty);
        removeTaskItems(player, taskId);
        removeDroppedTaskItems(player, taskId);
        GuildWorldData.get(player.server).releaseTask(taskId);
        player.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
        player.syncData(GuildAttachments.GUILD_TASK_BOARD);
        recordCompletedCommission(player);
        GuildAdvancementService.grantGuildRookie(player);
        GuildCompatHooks.onGuildTaskCompleted(player, task.get().rank());
        return true;
    }

    /**
     * Completes a party task for all online participants. The submitter must still be in the party
     * whose leader accepted the task, and only online members holding this task under that same
     * leader count as participants. Required items come only from the submitter's inventory, while
     * rewards and experience are split or duplicated across participants.
     */
    private static boolean completePartyTask(
            ServerPlayer submitter,
            ResourceLocation taskId,
            GuildTaskBoardData.ActiveTask activeTask,
            GuildTaskDefinitions.GuildTaskDefinition task,
            GuildTaskBoardData submitterData) {
        UUID leaderId = activeTask.partyLeaderId().orElse(null);
        // The leader id on the task must match the submitter's current party leader; a member who
        // left or switched parties cannot turn it in.
        if (leaderId == null || GuildPartyService.partyLeaderId(submitter).filter(leaderId::equals).isEmpty()) {
            return false;
        }
        List<ServerPlayer> participants = GuildPartyService.onlinePartyMembers(submitter.server, leaderId).stream()
                .filter(candidate -> candidate.getData(GuildAttachments.GUILD_TASK_BOARD)
                        .activeTask(taskId)
                        .flatMap(GuildTaskBoardData.ActiveTask::partyLeaderId)
                        .filter(leaderId::equals)
                        .isPresent())
                .toList();
        if (participants.isEmpty()) {
            return false;
        }
        if (task.partyOnly() && participants.size() <= 1) {
            return false;
        }

        // Every penalty is captured before any reward or experience is paid, so the payout loops
        // below use values from before the payout.
        Map<UUID, GuildTaskRewardPenalty> rewardPenalties = new HashMap<>();
        for (ServerPlayer participant : participants) {
            rewardPenalties.put(participant.getUUID(), GuildTaskRewardPenalty.forPlayer(participant));
        }

        consumeRequiredItems(submitter, task);
        giveTaskRewardSplit(submitter.server, participants, leaderId, task, rewardPenalties);
        giveTaskExperienceSplit(submitter.server, participants, leaderId, task, rewardPenalties);
        for (ServerPlayer member : participants) {
            // The submitter's board was already read after expireTasks, so it is reused rather
            // than read again.
            GuildTaskBoardData current = member.getUUID().equals(submitter.getUUID())
                    ? submitterData
                    : member.getData(GuildAttachments.GUILD_TASK_BOARD);
            GuildTaskBoardData updated = current.completeTask(taskId);
            // A member whose board does not change is skipped and gets no coins, completion record
            // or hooks.
            if (updated.equals(current)) {
                continue;
            }
            removeTaskItems(member, taskId);
            removeDroppedTaskItems(member, taskId);
            member.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
            member.syncData(GuildAttachments.GUILD_TASK_BOARD);
            recordCompletedCommission(member);
            GuildTaskRewardPenalty rewardPenalty = rewardPenalties.getOrDefault(member.getUUID(), GuildTaskRewardPenalty.NONE);
            GuildReputationShopService.awardGuildTaskCoins(member, task.rank(), rewardPenalty);
            GuildAdvancementService.grantGuildRookie(member);
            GuildCompatHooks.onGuildTaskCompleted(member, task.rank());
        }
        // Released once after all participants, because the party holds a single claim on the
        // world board.
        GuildWorldData.get(submitter.server).releaseTask(taskId);
        return true;
    }

    /**
     * Increments the completed count, syncs both the private attachment and the public member
     * data, then checks the title threshold against the new count.
     */
    private static void recordCompletedCommission(ServerPlayer player) {
        GuildMemberData updated = player.getData(GuildAttachments.GUILD_MEMBER).withCompletedTask();
        player.setData(GuildAttachments.GUILD_MEMBER, updated);
        player.syncData(GuildAttachments.GUILD_MEMBER);
        GuildMemberService.syncPublicData(player, updated);
        grantCommissionMonsterTitle(player, updated);
    }

    /**
     * Grants the title once the completed count exceeds the threshold and the player lacks it,
     * then announces it to every online player.
     */
    private static void grantCommissionMonsterTitle(ServerPlayer player, GuildMemberData memberData) {
        if (memberData.completedTasks() <= COMMISSION_MONSTER_COMPLETED_TASKS
                || player.getData(GuildAttachments.GUILD_TITLES).contains(COMMISSION_MONSTER_TITLE)) {
            return;
        }
        GuildMemberService.grantTitle(player, COMMISSION_MONSTER_TITLE);
        Component message = Component.translatable(
                "message.elnovan.title.commission_monster",
                player.getName(),
                GuildTitleFormatter.format(COMMISSION_MONSTER_TITLE));
        for (ServerPlayer onlinePlayer : player.server.getPlayerList().getPlayers()) {
            onlinePlayer.sendSystemMessage(message);
        }
    }

    /**
     * Kill and visit tasks rely on the progress flag kept on the board; item tasks count matching
     * items live in the inventory; any other task type can never be completed here.
     */
    private static boolean canCompleteTask(ServerPlayer player, GuildTaskBoardData data, ResourceLocation taskId, GuildTaskDefinitions.GuildTaskDefinition task) {
        if (task.isKillTask() || task.isVisitStructureTask()) {
            return data.isTaskComplete(taskId);
        }
        if (task.isItemTask()) {
            return countRequiredItems(player, task) >= task.requiredCount();
        }
        return false;
    }

    /**
     * Builds the task item whose custom data mirrors the active task so it can be matched and
     * displayed later. Optional fields are written only when present, and RequiredCount only when
     * positive, so the -1 sentinel from generatedRequiredCount is never stored. A full inventory
     * makes the item drop at the player's feet instead of being lost.
     */
    private static void giveTaskItem(ServerPlayer player, GuildTaskBoardData.ActiveTask data) {
        ItemStack taskItem = new ItemStack(GuildItems.GUILD_TASK.get());
        CompoundTag tag = new CompoundTag();
        tag.putString("TaskId", data.taskId().toString());
        tag.putUUID("Owner", player.getUUID());
        data.partyLeaderId().ifPresent(leaderId -> {
            tag.putUUID("PartyLeader", leaderId);
            GuildPartyService.partyName(player.server, leaderId).ifPresent(partyName -> tag.putString("PartyName", partyName));
        });
        tag.putLong("TaskStartedAt", data.taskStartedAt());
        tag.putInt("TaskTimeLimitTicks", data.taskTimeLimitTicks());
        data.targetX().ifPresent(value -> tag.putInt("TargetX", value));
        data.targetZ().ifPresent(value -> tag.putInt("TargetZ", value));
        data.trackedEntityId().ifPresent(value -> tag.putUUID("TrackedEntity", value));
        if (data.requiredCount() > 0) {
            tag.putInt("RequiredCount", data.requiredCount());
        }
        tag.putBoolean("TaskComplete", isActiveTaskComplete(data));
        taskItem.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        if (!player.getInventory().add(taskItem)) {
            player.drop(taskItem, false);
        }
    }

    /**
     * Removes every task the player holds under the given party leader. Its items are marked
     * invalid rather than deleted, the active-task counter is reduced by the number removed, and
     * each id goes back to the world board only when no party with that leader exists and no
     * online player still holds it.
     */
    public static void invalidatePartyTasks(ServerPlayer player, UUID partyLeaderId) {
        GuildTaskBoardData current = player.getData(GuildAttachments.GUILD_TASK_BOARD);
        List<ResourceLocation> taskIds = current.partyTaskIds(partyLeaderId);
        if (taskIds.isEmpty()) {
            return;
        }
        GuildTaskBoardData updated = current.removePartyTasks(partyLeaderId);
        for (ResourceLocation taskId : taskIds) {
            invalidateTaskItems(player, taskId);
            invalidateDroppedTaskItems(player, taskId);
        }
        player.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
        player.syncData(GuildAttachments.GUILD_TASK_BOARD);
        player.setData(GuildAttachments.GUILD_MEMBER, player.getData(GuildAttachments.GUILD_MEMBER).withRemovedActiveTasks(taskIds.size()));
        player.syncData(GuildAttachments.GUILD_MEMBER);
        for (ResourceLocation taskId : taskIds) {
            releaseInvalidatedPartyTaskIfUnused(player, partyLeaderId, taskId);
        }
    }

    /**
     * Invalidates tasks from every party except the one given; an empty validPartyLeaderId
     * invalidates all of the player's party tasks. Each call rereads the board, so earlier
     * removals in the loop are seen.
     */
    public static void invalidateOtherPartyTasks(ServerPlayer player, Optional<UUID> validPartyLeaderId) {
        GuildTaskBoardData current = player.getData(GuildAttachments.GUILD_TASK_BOARD);
        for (UUID partyLeaderId : current.partyLeaderIds()) {
            if (validPartyLeaderId.filter(partyLeaderId::equals).isPresent()) {
                continue;
            }
            invalidatePartyTasks(player, partyLeaderId);
        }
    }

    /**
     * While the party exists or an online player still holds the task under that leader, the claim
     * stays reserved; releasing it early would let the board offer a task someone is still doing.
     */
    private static void releaseInvalidatedPartyTaskIfUnused(ServerPlayer player, UUID partyLeaderId, ResourceLocation taskId) {
        if (GuildPartyService.partyExists(player.server, partyLeaderId)
                || isPartyTaskHeldByOnlinePlayer(player.server, partyLeaderId, taskId)) {
            return;
        }
        GuildWorldData.get(player.server).releaseTask(taskId);
    }

    private static boolean isPartyTaskHeldByOnlinePlayer(MinecraftServer server, UUID partyLeaderId, ResourceLocation taskId) {
        for (ServerPlayer onlinePlayer : server.getPlayerList().getPlayers()) {
            if (onlinePlayer.getData(GuildAttachments.GUILD_TASK_BOARD)
                    .activeTask(taskId)
                    .flatMap(GuildTaskBoardData.ActiveTask::partyLeaderId)
                    .filter(partyLeaderId::equals)
                    .isPresent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties every inventory slot whose task item carries this task id, whatever the Owner field
     * says, then marks the inventory changed so clients see the removal.
     */
    private static void removeTaskItems(ServerPlayer player, ResourceLocation taskId) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(GuildItems.GUILD_TASK.get()) && isTaskItem(stack, taskId)) {
                stack.shrink(stack.getCount());
            }
        }
        player.getInventory().setChanged();
    }

    private static void invalidateTaskItems(ServerPlayer player, ResourceLocation taskId) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(GuildItems.GUILD_TASK.get()) && isTaskItem(stack, taskId)) {
                markTaskItemInvalid(stack);
            }
        }
        player.getInventory().setChanged();
    }

    /**
     * Dropped items match on both Owner and task id, so a nearby item belonging to another player
     * holding the same task is left alone.
     */
    private static void removeDroppedTaskItems(ServerPlayer player, ResourceLocation taskId) {
        List<ItemEntity> items = player.serverLevel().getEntitiesOfClass(
                ItemEntity.class,
                player.getBoundingBox().inflate(DROPPED_TASK_ITEM_CLEANUP_RADIUS),
                candidate -> isTaskItem(candidate.getItem(), player.getUUID(), taskId));
        for (ItemEntity item : items) {
            item.discard();
        }
    }

    private static void invalidateDroppedTaskItems(ServerPlayer player, ResourceLocation taskId) {
        List<ItemEntity> items = player.serverLevel().getEntitiesOfClass(
                ItemEntity.class,
                player.getBoundingBox().inflate(DROPPED_TASK_ITEM_CLEANUP_RADIUS),
                candidate -> isTaskItem(candidate.getItem(), player.getUUID(), taskId));
        for (ItemEntity item : items) {
            markTaskItemInvalid(item.getItem());
        }
    }

    /**
     * Works on a copy of the custom data and writes it back, because the component value is
     * replaced rather than edited in place.
     */
    private static void markTaskItemInvalid(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        tag.putBoolean("Invalid", true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Matches on the TaskId string only; a stack without custom data yields an empty tag and never
     * matches.
     */
    private static boolean isTaskItem(ItemStack stack, ResourceLocation taskId) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        return tag.contains("TaskId") && taskId.toString().equals(tag.getString("TaskId"));
    }

    private static boolean isTaskItem(ItemStack stack, UUID owner, ResourceLocation taskId) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        return tag.contains("Owner") && owner.equals(tag.getUUID("Owner"))
                && tag.contains("TaskId") && taskId.toString().equals(tag.getString("TaskId"));
    }

    /**
     * An unknown reward id resolves to air in the defaulted item registry, which this treats as no
     * reward.
     */
    private static void giveTaskReward(ServerPlayer player, GuildTaskDefinitions.GuildTaskDefinition task, GuildTaskRewardPenalty penalty) {
        Item rewardItem = BuiltInRegistries.ITEM.get(task.rewardItem());
        if (rewardItem == Items.AIR) {
            return;
        }
        giveItem(player, rewardItem, adjustedRewardCount(task.rewardItem(), task.rewardCount(), penalty));
    }

    /**
     * Pays a party's item reward. With rewardPerMember each participant gets the full count,
     * reduced by their own penalty. Otherwise the count is divided evenly and the leader takes the
     * remainder; for example 10 items among 3 participants gives 3 each and 4 to the leader. If
     * the leader is offline or not a participant, the remainder goes to nobody.
     */
    private static void giveTaskRewardSplit(
            MinecraftServer server,
            List<ServerPlayer> participants,
            UUID leaderId,
            GuildTaskDefinitions.GuildTaskDefinition task,
            Map<UUID, GuildTaskRewardPenalty> rewardPenalties) {
        Item rewardItem = BuiltInRegistries.ITEM.get(task.rewardItem());
        if (rewardItem == Items.AIR || participants.isEmpty() || task.rewardCount() <= 0) {
            return;
        }
        if (task.rewardPerMember()) {
            for (ServerPlayer participant : participants) {
                giveItem(participant, rewardItem, adjustedRewardCount(
                        task.rewardItem(),
                        task.rewardCount(),
                        rewardPenalties.getOrDefault(participant.getUUID(), GuildTaskRewardPenalty.NONE)));
            }
            return;
        }

        int share = task.rewardCount() / participants.size();
        int remainder = task.rewardCount() % participants.size();
        ServerPlayer leader = server.getPlayerList().getPlayer(leaderId);
        for (ServerPlayer participant : participants) {
            int amount = share;
            if (leader != null && participant.getUUID().equals(leader.getUUID())) {
                amount += remainder;
            }
            giveItem(participant, rewardItem, adjustedRewardCount(
                    task.rewardItem(),
                    amount,
                    rewardPenalties.getOrDefault(participant.getUUID(), GuildTaskRewardPenalty.NONE)));
        }
    }

    /**
     * A null penalty is treated as no penalty.
     */
    private static int adjustedRewardCount(ResourceLocation itemId, int amount, GuildTaskRewardPenalty penalty) {
        return (penalty == null ? GuildTaskRewardPenalty.NONE : penalty).adjustItemRewardAmount(itemId, amount);
    }

    /**
     * Zero or negative amounts, which can result from splitting or penalties, are skipped. An
     * amount larger than one stack is passed to a single ItemStack and left to the inventory to
     * place; whatever does not fit is dropped.
     */
    private static void giveItem(ServerPlayer player, Item item, int amount) {
        if (amount <= 0) {
            return;
        }
        ItemStack reward = new ItemStack(item, amount);
        if (!player.getInventory().add(reward)) {
            player.drop(reward, false);
        }
    }

    /**
     * Sums matching items across every slot of the inventory container.
     */
    private static int countRequiredItems(ServerPlayer player, GuildTaskDefinitions.GuildTaskDefinition task) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (matchesRequiredItem(stack, task)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Takes exactly requiredCount items, slot by slot in inventory order, stopping once enough are
     * removed; for example 5 needed with stacks of 3 and 4 removes 3 then 2. Non-item tasks return
     * without touching the inventory.
     */
    private static void consumeRequiredItems(ServerPlayer player, GuildTaskDefinitions.GuildTaskDefinition task) {
        if (!task.isItemTask()) {
            return;
        }
        int remaining = task.requiredCount();
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (matchesRequiredItem(stack, task)) {
                int removed = Math.min(remaining, stack.getCount());
                stack.shrink(removed);
                remaining -= removed;
            }
        }
        player.getInventory().setChanged();
    }

    /**
     * The specific item is checked first; if it does not match, or its id resolves to air, the
     * optional tag decides. A task with neither never matches.
     */
    private static boolean matchesRequiredItem(ItemStack stack, GuildTaskDefinitions.GuildTaskDefinition task) {
        if (stack.isEmpty()) {
            return false;
        }
        if (task.requiredItem().isPresent()) {
            Item item = BuiltInRegistries.ITEM.get(task.requiredItem().get());
            if (item != Items.AIR && stack.is(item)) {
                return true;
            }
        }
        if (task.requiredItemTag().isPresent()) {
            TagKey<Item> tag = TagKey.create(Registries.ITEM, task.requiredItemTag().get());
            return stack.is(tag);
        }
        return false;
    }

    private static void giveTaskExperience(ServerPlayer player, GuildTaskDefinitions.GuildTaskDefinition task, GuildTaskRewardPenalty penalty) {
        if (task.experienceReward() <= 0) {
            return;
        }
        giveExperience(player, adjustedExperience(task.experienceReward(), penalty));
    }

    /**
     * Pays party experience: with experiencePerMember each participant gets the full amount;
     * otherwise the even share plus, for the leader, the remainder, as for item rewards. Each
     * share is then adjusted by that participant's own penalty.
     */
    private static void giveTaskExperienceSplit(
            MinecraftServer server,
            List<ServerPlayer> participants,
            UUID leaderId,
            GuildTaskDefinitions.GuildTaskDefinition task,
            Map<UUID, GuildTaskRewardPenalty> rewardPenalties) {
        if (participants.isEmpty() || task.experienceReward() <= 0) {
            return;
        }
        int share = task.experienceReward() / participants.size();
        int remainder = task.experienceReward() % participants.size();
        ServerPlayer leader = server.getPlayerList().getPlayer(leaderId);
        for (ServerPlayer participant : participants) {
            GuildTaskRewardPenalty penalty = rewardPenalties.getOrDefault(participant.getUUID(), GuildTaskRewardPenalty.NONE);
            if (task.experiencePerMember()) {
                giveExperience(participant, adjustedExperience(task.experienceReward(), penalty));
                continue;
            }
            int amount = share;
            if (leader != null && participant.getUUID().equals(leader.getUUID())) {
                amount += remainder;
            }
            giveExperience(participant, adjustedExperience(amount, penalty));
        }
    }

    private static int adjustedExperience(int amount, GuildTaskRewardPenalty penalty) {
        return (penalty == null ? GuildTaskRewardPenalty.NONE : penalty).adjustExperienceAmount(amount);
    }

    /**
     * Adding experience can change which tasks unlock, so the player's board is resynced after the
     * level attachment, and compat listeners are notified last.
     */
    private static void giveExperience(ServerPlayer player, int amount) {
        if (amount <= 0) {
            return;
        }
        player.setData(GuildAttachments.GUILD_LEVEL, player.getData(GuildAttachments.GUILD_LEVEL).addExperience(amount));
        player.syncData(GuildAttachments.GUILD_LEVEL);
        syncToPlayer(player);
        GuildCompatHooks.onAdventureExperienceChanged(player);
    }

    /**
     * The leveled value plus one, but never below 2; for example level index 0 allows 2 tasks and
     * index 4 allows 5.
     */
    public static int maxAcceptedTasks(ServerPlayer player) {
        return Math.max(2, player.getData(GuildAttachments.GUILD_LEVEL).levelIndex() + 1);
    }

    /**
     * Per-tick driver for one player's active tasks. Expiry runs first so the loop works on
     * surviving tasks only. Completed and unknown tasks are skipped; visit tasks check proximity,
     * and spawn-target tasks manage their target entities.
     */
    public static void tickActiveTasks(ServerPlayer player) {
        expireTasks(player);
        GuildTaskBoardData data = player.getData(GuildAttachments.GUILD_TASK_BOARD);
        for (GuildTaskBoardData.ActiveTask activeTask : data.activeTasks()) {
            GuildTaskDefinitions.GuildTaskDefinition task = GuildTaskDefinitions.get(activeTask.taskId()).orElse(null);
            if (task == null || data.isTaskComplete(activeTask.taskId())) {
                continue;
            }
            if (task.isVisitStructureTask()) {
                tickVisitStructureTask(player, activeTask, task);
                continue;
            }
            if (!task.isSpawnTargetTask()) {
                continue;
            }
            tickSpawnTargetTask(player, activeTask, task);
        }
    }

    private static void tickVisitStructureTask(
            ServerPlayer player,
            GuildTaskBoardData.ActiveTask activeTask,
            GuildTaskDefinitions.GuildTaskDefinition task) {
        // Close enough to the stored target or to a nearby matching structure completes the visit
        // for everyone who shares the task.
        if (!isNearVisitStructure(player, activeTask, task)) {
            return;
        }
        markVisitStructureComplete(player.server, player, activeTask.taskId(), activeTask.partyLeaderId());
    }

    /**
     * The stored target is tried first as it is cheap. Otherwise the structure locator searches a
     * chunk radius derived from the block radius, ceil(radius / 16) + 2, so a radius of 48
     * searches 5 chunks, and the hit must lie within the radius horizontally.
     */
    private static boolean isNearVisitStructure(
            ServerPlayer player,
            GuildTaskBoardData.ActiveTask activeTask,
            GuildTaskDefinitions.GuildTaskDefinition task) {
        int radius = Math.max(1, task.visitRadius());
        if (isNearTaskTarget(player, activeTask, radius)) {
            return true;
        }
        TagKey<Structure> tag = TagKey.create(
                Registries.STRUCTURE,
                task.visitStructureTag().orElseThrow());
        int searchRadius = Math.max(1, (int) Math.ceil(radius / 16.0) + 2);
        BlockPos nearest = player.serverLevel().findNearestMapStructure(tag, player.blockPosition(), searchRadius, false);
        return nearest != null && horizontalDistanceSqr(nearest, player.blockPosition()) <= (double) radius * radius;
    }

    /**
     * Marks the visit complete for the visitor and, for a party task, for every online player
     * holding the same task under the same leader. Solo tasks only ever touch the visitor's board.
     */
    private static void markVisitStructureComplete(
            MinecraftServer server,
            ServerPlayer visitor,
            ResourceLocation taskId,
            Optional<UUID> partyLeaderId) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (partyLeaderId.isEmpty() && !player.getUUID().equals(visitor.getUUID())) {
                continue;
            }
            GuildTaskBoardData current = player.getData(GuildAttachments.GUILD_TASK_BOARD);
            if (current.activeTask(taskId).filter(task -> samePartyTask(task.partyLeaderId(), partyLeaderId)).isEmpty()) {
                continue;
            }
            GuildTaskBoardData updated = current.markVisitStructureComplete(taskId, player.serverLevel().getGameTime(), GuildConfig.commissionTimeLimitTicks());
            if (!updated.equals(current)) {
                player.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
                player.syncData(GuildAttachments.GUILD_TASK_BOARD);
                updated.activeTask(taskId).ifPresent(task -> updateTaskItems(player, task));
            }
        }
    }

    /**
     * Death hook for entities that some online player's task tracks. Returns true whenever at
     * least one holder exists, meaning the death was handled here. If the dead entity's type no
     * longer matches any holder's target, or the killer is not a player who tracks this entity,
     * every holder fails the task; only a matching kill by a holding player counts as progress.
     */
    public static boolean handleTrackedTaskEntityDeath(Entity entity, Entity sourceEntity) {
        if (entity == null || entity.level().isClientSide() || entity.level().getServer() == null) {
            return false;
        }
        UUID entityId = entity.getUUID();
        List<TrackedTaskHolder> holders = trackedTaskHolders(entity.level().getServer(), entityId);
        if (holders.isEmpty()) {
            return false;
        }
        if (holders.stream().anyMatch(holder -> !isTrackedEntityValidForTask(entity, holder.task()))) {
            failTrackedTaskHolders(entity.level().getServer(), holders);
            return true;
        }
        // Credits the kill with the entity id, so addKill can match the tracked target and share
        // progress with the party.
        if (sourceEntity instanceof ServerPlayer player && isAuthorizedTrackedTaskKiller(player, entityId)) {
            ResourceLocation entityType = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            addKill(player, entityType, Optional.of(entityId), entity.blockPosition());
            return true;
        }
        failTrackedTaskHolders(entity.level().getServer(), holders);
        return true;
    }

    /**
     * Drives a spawn-target task. With a live tracked entity the board follows its position, or
     * the whole group fails if its type changed. With a tracked id but no live entity, a player
     * near the target clears the id so the next tick spawns a fresh one. Without an id, reaching
     * the trigger distance spawns either a group once or a single tracked entity.
     */
    private static void tickSpawnTargetTask(
            ServerPlayer player,
            GuildTaskBoardData.ActiveTask activeTask,
            GuildTaskDefinitions.GuildTaskDefinition task) {
        if (activeTask.trackedEntityId().isPresent()) {
            Entity entity = findEntity(player.server, activeTask.trackedEntityId().get());
            if (entity != null && entity.isAlive() && !entity.isRemoved()) {
                if (!isTrackedEntityValidForTask(entity, activeTask)) {
                    failTaskGroup(player.server, activeTask.taskId(), activeTask.partyLeaderId());
                    return;
                }
                syncTrackedTask(player.server, activeTask.taskId(), activeTask.partyLeaderId(), entity.blockPosition(), Optional.of(entity.getUUID()));
                return;
            }
            // Uses at least 128 blocks so the reset can happen from farther out than the spawn
            // trigger itself.
            if (isNearTaskTarget(player, activeTask, Math.max(task.spawnTriggerDistance(), 128))) {
                discardEvolvedTrackedEntity(player.server, activeTask);
                BlockPos target = taskTarget(activeTask).orElse(player.blockPosition());
                syncTrackedTask(player.server, activeTask.taskId(), activeTask.partyLeaderId(), target, Optional.empty());
                return;
            }
            return;
        }
        if (!isNearTaskTarget(player, activeTask, task.spawnTriggerDistance())) {
            return;
        }
        BlockPos target = taskTarget(activeTask).orElse(player.blockPosition());
        if (task.isMultiSpawnTargetTask()) {
            // Groups spawn only once; the targetSpawned flag stops repeated spawns on later ticks.
            if (activeTask.targetSpawned()) {
                return;
            }
            if (task.targetEntity().flatMap(BuiltInRegistries.ENTITY_TYPE::getOptional).isEmpty()) {
                return;
            }
            // The stored required count, or the definition's kill count when none was rolled, sets
            // the group size, with a floor of 1.
            int spawnCount = Math.max(1, activeTask.requiredCountOrDefault(task.requiredKills()));
            if (!spawnTargetGroup(player.serverLevel(), task, target, spawnCount)) {
                return;
            }
            syncTargetSpawnedTask(player.server, activeTask.taskId(), activeTask.partyLeaderId(), target);
            return;
        }
        // Ring search out to 128 blocks from the target in 8-block steps, limited to allowed
        // biomes.
        Optional<BlockPos> spawnPos = findNearbyGroundPosition(player.serverLevel(), target, 128, 8, task, Set.of());
        if (spawnPos.isEmpty()) {
            return;
        }
        Entity spawned = spawnTrackedEntity(player.serverLevel(), task, spawnPos.get());
        if (spawned == null) {
            return;
        }
        syncTrackedTask(player.server, activeTask.taskId(), activeTask.partyLeaderId(), spawned.blockPosition(), Optional.of(spawned.getUUID()));
    }

    /**
     * Creates the task's target entity at the centre of the block with a random yaw. Mobs are made
     * persistent so they do not despawn, and finalized as a triggered spawn before being added.
     * Returns null for an unknown type, a failed create or a rejected add.
     */
    private static Entity spawnTrackedEntity(
            ServerLevel level,
            GuildTaskDefinitions.GuildTaskDefinition task,
            BlockPos spawnPos) {
        Optional<EntityType<?>> type = task.targetEntity().flatMap(BuiltInRegistries.ENTITY_TYPE::getOptional);
        if (type.isEmpty()) {
            return null;
        }
        Entity entity = type.get().create(level);
        if (entity == null) {
            return null;
        }
        entity.moveTo(
                spawnPos.getX() + 0.5D,
                spawnPos.getY(),
                spawnPos.getZ() + 0.5D,
                level.random.nextFloat() * 360.0F,
                0.0F);
        if (entity instanceof Mob mob) {
            mob.setPersistenceRequired();
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.TRIGGERED, null);
        }
        return level.addFreshEntity(entity) ? entity : null;
    }

    /**
     * Spawns all count entities or none: if any position search or spawn fails, every entity
     * spawned so far is discarded and false is returned. usedPositions keeps two entities off the
     * same surface block.
     */
    private static boolean spawnTargetGroup(
            ServerLevel level,
            GuildTaskDefinitions.GuildTaskDefinition task,
            BlockPos target,
            int count) {
        List<Entity> spawnedEntities = new ArrayList<>();
        Set<BlockPos> usedPositions = new HashSet<>();
        for (int i = 0; i < count; i++) {
            Optional<BlockPos> spawnPos = findRandomNearbyGroundPosition(level, target, 128, task, usedPositions);
            if (spawnPos.isEmpty()) {
                spawnedEntities.forEach(Entity::discard);
                return false;
            }
            Entity spawned = spawnTrackedEntity(level, task, spawnPos.get());
            if (spawned == null) {
                spawnedEntities.forEach(Entity::discard);
                return false;
            }
            spawnedEntities.add(spawned);
            usedPositions.add(spawnPos.get());
        }
        return true;
    }

    /**
     * These task types need a concrete target when accepted; acceptance is refused if none can be
     * generated.
     */
    private static boolean requiresGeneratedTarget(GuildTaskDefinitions.GuildTaskDefinition task) {
        return task.isVisitStructureTask() || task.isSpawnTargetTask();
    }

    /**
     * Visit tasks target the nearest structure of the tag within the fixed chunk radius;
     * spawn-target tasks get a random point in range; other tasks have no target.
     */
    private static Optional<BlockPos> generateTaskTarget(ServerPlayer player, GuildTaskDefinitions.GuildTaskDefinition task) {
        if (task.isVisitStructureTask()) {
            TagKey<Structure> tag = TagKey.create(
                    Registries.STRUCTURE,
                    task.visitStructureTag().orElseThrow());
            return Optional.ofNullable(player.serverLevel().findNearestMapStructure(
                    tag,
                    player.blockPosition(),
                    VISIT_STRUCTURE_SEARCH_RADIUS_CHUNKS,
                    false));
        }
        if (task.isSpawnTargetTask()) {
            return generateSpawnTarget(player, task);
        }
        return Optional.empty();
    }

    /**
     * Clamps the radius to at least 1 and the minimum distance to between 0 and the radius, so a
     * minimum of 600 with a radius of 500 becomes 500. Tasks without biome limits take a random
     * point directly; otherwise a biome search is needed.
     */
    private static Optional<BlockPos> generateSpawnTarget(ServerPlayer player, GuildTaskDefinitions.GuildTaskDefinition task) {
        Random random = new Random();
        int radius = Math.max(1, task.spawnRadius());
        int minDistance = Math.max(0, Math.min(task.spawnMinDistance(), radius));
        if (task.spawnBiomes().isEmpty()) {
            return Optional.of(randomSpawnTarget(player.blockPosition(), random, radius, minDistance));
        }
        return findSpawnBiomeTarget(player.serverLevel(), player.blockPosition(), task, random, radius, minDistance);
    }

    /**
     * Picks a random direction and a distance between minDistance and radius; the square root
     * skews picks outward compared with a linear choice. For example minDistance 100, radius 500
     * and a random value of 0.25 give 100 + 0.5 * 400 = 300 blocks. Y is copied from the origin.
     */
    private static BlockPos randomSpawnTarget(BlockPos origin, Random random, int radius, int minDistance) {
        double angle = random.nextDouble() * Math.PI * 2.0D;
        double distance = minDistance + Math.sqrt(random.nextDouble()) * (radius - minDistance);
        int x = origin.getX() + (int) Math.round(Math.cos(angle) * distance);
        int z = origin.getZ() + (int) Math.round(Math.sin(angle) * distance);
        return new BlockPos(x, origin.getY(), z);
    }

    /**
     * Up to 96 random search centres are tried; each searches 512 blocks around itself for an
     * allowed biome, and a hit counts only if it lies in the min to max ring around the origin. As
     * a last resort it searches outward from the origin itself, again limited to that ring.
     */
    private static Optional<BlockPos> findSpawnBiomeTarget(
            ServerLevel level,
            BlockPos origin,
            GuildTaskDefinitions.GuildTaskDefinition task,
            Random random,
            int radius,
            int minDistance) {
        for (int attempt = 0; attempt < 96; attempt++) {
            BlockPos searchCenter = randomSpawnTarget(origin, random, radius, minDistance);
            Optional<BlockPos> located = findClosestAllowedBiome(level, searchCenter, task, 512)
                    .filter(target -> isInTargetDistance(origin, target, minDistance, radius));
            if (located.isPresent()) {
                return located;
            }
        }
        Optional<BlockPos> nearest = findClosestAllowedBiome(level, origin, task, radius)
                .filter(target -> isInTargetDistance(origin, target, minDistance, radius));
        if (nearest.isPresent()) {
            return nearest;
        }
        return Optional.empty();
    }

    /**
     * Uses the level's 3D biome search with a radius of at least 32, sampling every 32 blocks
     * horizontally and every 64 vertically. The found Y is replaced by the centre's Y, since
     * callers only use X and Z.
     */
    private static Optional<BlockPos> findClosestAllowedBiome(
            ServerLevel level,
            BlockPos center,
            GuildTaskDefinitions.GuildTaskDefinition task,
            int radius) {
        Pair<BlockPos, Holder<Biome>> pair = level.findClosestBiome3d(
                biome -> isAllowedSpawnBiome(biome, task),
                center,
                Math.max(32, radius),
                32,
                64);
        if (pair == null) {
            return Optional.empty();
        }
        BlockPos pos = pair.getFirst();
        return Optional.of(new BlockPos(pos.getX(), center.getY(), pos.getZ()));
    }

    /**
     * Horizontal squared distance against both bounds, avoiding square roots; for example origin
     * (0, 0) and target (30, 40) give 2500, inside a ring of min 40 (1600) and radius 60 (3600).
     */
    private static boolean isInTargetDistance(BlockPos origin, BlockPos target, int minDistance, int radius) {
        double dx = target.getX() - origin.getX();
        double dz = target.getZ() - origin.getZ();
        double distanceSqr = dx * dx + dz * dz;
        return distanceSqr >= (double) minDistance * minDistance
                && distanceSqr <= (double) radius * radius;
    }

    private static Optional<BlockPos> findNearbyGroundPosition(ServerLevel level, BlockPos origin, int radius, int step) {
        return findNearbyGroundPosition(level, origin, radius, step, null, Set.of());
    }

    /**
     * Tries 64 random points in the disc, where the square root spreads them evenly over its area,
     * skipping unusable or already used surfaces. If all fail, it falls back to the ring scan with
     * a 4-block step.
     */
    private static Optional<BlockPos> findRandomNearbyGroundPosition(
            ServerLevel level,
            BlockPos origin,
            int radius,
            GuildTaskDefinitions.GuildTaskDefinition task,
            Set<BlockPos> usedPositions) {
        int safeRadius = Math.max(1, radius);
        Set<BlockPos> used = usedPositions == null ? Set.of() : usedPositions;
        for (int attempt = 0; attempt < 64; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0D;
            double distance = Math.sqrt(level.random.nextDouble()) * safeRadius;
            int x = origin.getX() + (int) Math.round(Math.cos(angle) * distance);
            int z = origin.getZ() + (int) Math.round(Math.sin(angle) * distance);
            Optional<BlockPos> pos = findGroundPosition(level, x, z, task)
                    .filter(value -> !used.contains(value));
            if (pos.isPresent()) {
                return pos;
            }
        }
        return findNearbyGroundPosition(level, origin, safeRadius, 4, task, used);
    }

    /**
     * Scans square rings of growing size around the origin, step blocks apart, returning the first
     * usable surface that is not already used. For example step 8 checks the centre, then at
     * distance 8 the north and south edges at dx of -8, 0 and 8 and the west and east edges at dz
     * of 0, then the ring at distance 16, up to the radius.
     */
    private static Optional<BlockPos> findNearbyGroundPosition(
            ServerLevel level,
            BlockPos origin,
            int radius,
            int step,
            GuildTaskDefinitions.GuildTaskDefinition task,
            Set<BlockPos> used) {
        int safeStep = Math.max(1, step);
        for (int distance = 0; distance <= radius; distance += safeStep) {
            if (distance == 0) {
                Optional<BlockPos> center = findGroundPosition(level, origin.getX(), origin.getZ(), task).filter(pos -> !used.contains(pos));
                if (center.isPresent()) {
                    return center;
                }
                continue;
            }
            for (int dx = -distance; dx <= distance; dx += safeStep) {
                Optional<BlockPos> north = findGroundPosition(level, origin.getX() + dx, origin.getZ() - distance, task).filter(pos -> !used.contains(pos));
                if (north.isPresent()) {
                    return north;
                }
                Optional<BlockPos> south = findGroundPosition(level, origin.getX() + dx, origin.getZ() + distance, task).filter(pos -> !used.contains(pos));
                if (south.isPresent()) {
                    return south;
                }
            }
            // The side loops stop one step short of each corner, because the north and south loops
            // already covered the corners.
            for (int dz = -distance + safeStep; dz <= distance - safeStep; dz += safeStep) {
                Optional<BlockPos> west = findGroundPosition(level, origin.getX() - distance, origin.getZ() + dz, task).filter(pos -> !used.contains(pos));
                if (west.isPresent()) {
                    return west;
                }
                Optional<BlockPos> east = findGroundPosition(level, origin.getX() + distance, origin.getZ() + dz, task).filter(pos -> !used.contains(pos));
                if (east.isPresent()) {
                    return east;
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<BlockPos> findGroundPosition(ServerLevel level, int x, int z) {
        return findGroundPosition(level, x, z, null);
    }

    /**
     * Takes the first position above the topmost motion-blocking non-leaf block, so the search
     * ignores leaf canopies, then requires a standable surface and an allowed biome. A null task
     * skips the biome check.
     */
    private static Optional<BlockPos> findGroundPosition(
            ServerLevel level,
            int x,
            int z,
            GuildTaskDefinitions.GuildTaskDefinition task) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos surface = new BlockPos(x, y, z);
        return isStandableSurface(level, surface) && isAllowedSpawnBiome(level, surface, task)
                ? Optional.of(surface) : Optional.empty();
    }

    private static boolean isAllowedSpawnBiome(
            ServerLevel level,
            BlockPos pos,
            GuildTaskDefinitions.GuildTaskDefinition task) {
        if (task == null || task.spawnBiomes().isEmpty()) {
            return true;
        }
        return isAllowedSpawnBiome(level.getBiome(pos), task);
    }

    private static boolean isAllowedSpawnBiome(
            Holder<Biome> biomeHolder,
            GuildTaskDefinitions.GuildTaskDefinition task) {
        if (task == null || task.spawnBiomes().isEmpty()) {
            return true;
        }
        for (ResourceLocation biome : task.spawnBiomes()) {
            if (biomeHolder.is(ResourceKey.create(Registries.BIOME, biome))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Standable means within the build height, a non-air ground block with no fluid and a sturdy
     * top face, and two air blocks at and above the surface for the entity's body.
     */
    private static boolean isStandableSurface(ServerLevel level, BlockPos surface) {
        if (surface.getY() <= level.getMinBuildHeight() || surface.getY() >= level.getMaxBuildHeight()) {
            return false;
        }
        BlockPos ground = surface.below();
        BlockState groundState = level.getBlockState(ground);
        if (groundState.isAir()) {
            return false;
        }
        FluidState groundFluid = groundState.getFluidState();
        if (!groundFluid.isEmpty()) {
            return false;
        }
        if (!groundState.isFaceSturdy(level, ground, Direction.UP)) {
            return false;
        }
        return level.getBlockState(surface).isAir() && level.getBlockState(surface.above()).isAir();
    }

    /**
     * Horizontal check against the centre of the target block; for example a player at (10.5,
     * 20.5) and target (10, 10) is 10 blocks away, so it passes for a distance of 10.
     */
    private static boolean isNearTaskTarget(ServerPlayer player, GuildTaskBoardData.ActiveTask task, int distance) {
        Optional<BlockPos> target = taskTarget(task);
        if (target.isEmpty()) {
            return false;
        }
        double dx = player.getX() - (target.get().getX() + 0.5D);
        double dz = player.getZ() - (target.get().getZ() + 0.5D);
        return dx * dx + dz * dz <= (double) distance * distance;
    }

    /**
     * The first position is taken at its block corner and the second at its block centre.
     */
    private static double horizontalDistanceSqr(BlockPos first, BlockPos second) {
        double dx = first.getX() - (second.getX() + 0.5D);
        double dz = first.getZ() - (second.getZ() + 0.5D);
        return dx * dx + dz * dz;
    }

    /**
     * Only X and Z are stored on the task, so Y is fixed at 0; every caller measures horizontal
     * distance only.
     */
    private static Optional<BlockPos> taskTarget(GuildTaskBoardData.ActiveTask task) {
        if (task.targetX().isEmpty() || task.targetZ().isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new BlockPos(task.targetX().get(), 0, task.targetZ().get()));
    }

    /**
     * Writes the target position and tracked entity id to every online player who holds this task
     * under the same party leader, or with no leader when solo, then refreshes their task items so
     * the items show the new target.
     */
    private static void syncTrackedTask(
            MinecraftServer server,
            ResourceLocation taskId,
            Optional<UUID> partyLeaderId,
            BlockPos targetPos,
            Optional<UUID> trackedEntityId) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            GuildTaskBoardData current = player.getData(GuildAttachments.GUILD_TASK_BOARD);
            if (current.activeTask(taskId).filter(task -> samePartyTask(task.partyLeaderId(), partyLeaderId)).isEmpty()) {
                continue;
            }
            GuildTaskBoardData updated = current.updateTrackedTask(taskId, targetPos, trackedEntityId);
            if (!updated.equals(current)) {
                player.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
                player.syncData(GuildAttachments.GUILD_TASK_BOARD);
                updated.activeTask(taskId).ifPresent(task -> updateTaskItems(player, task));
            }
        }
    }

    /**
     * Sets the one-time spawned flag and target on every matching holder so no other holder's tick
     * spawns the group again.
     */
    private static void syncTargetSpawnedTask(
            MinecraftServer server,
            ResourceLocation taskId,
            Optional<UUID> partyLeaderId,
            BlockPos targetPos) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            GuildTaskBoardData current = player.getData(GuildAttachments.GUILD_TASK_BOARD);
            if (current.activeTask(taskId).filter(task -> samePartyTask(task.partyLeaderId(), partyLeaderId)).isEmpty()) {
                continue;
            }
            GuildTaskBoardData updated = current.markTargetSpawned(taskId, targetPos);
            if (!updated.equals(current)) {
                player.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
                player.syncData(GuildAttachments.GUILD_TASK_BOARD);
                updated.activeTask(taskId).ifPresent(task -> updateTaskItems(player, task));
            }
        }
    }

    private static void updateTaskItems(ServerPlayer player, GuildTaskBoardData.ActiveTask task) {
        updateTaskItems(player, List.of(task));
    }

    /**
     * Each task item is updated from the first active task whose id it carries; stacks of other
     * items are skipped.
     */
    private static void updateTaskItems(ServerPlayer player, List<GuildTaskBoardData.ActiveTask> tasks) {
        if (tasks.isEmpty()) {
            return;
        }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.is(GuildItems.GUILD_TASK.get())) {
                continue;
            }
            for (GuildTaskBoardData.ActiveTask task : tasks) {
                if (isTaskItem(stack, task.taskId())) {
                    updateTaskItemTracking(stack, task);
                    break;
                }
            }
        }
        player.getInventory().setChanged();
    }

    /**
     * Fields that are absent on the task are removed from the item, so an item does not keep a
     * target or entity id after the board clears it.
     */
    private static void updateTaskItemTracking(ItemStack stack, GuildTaskBoardData.ActiveTask task) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        task.targetX().ifPresentOrElse(value -> tag.putInt("TargetX", value), () -> tag.remove("TargetX"));
        task.targetZ().ifPresentOrElse(value -> tag.putInt("TargetZ", value), () -> tag.remove("TargetZ"));
        task.trackedEntityId().ifPresentOrElse(value -> tag.putUUID("TrackedEntity", value), () -> tag.remove("TrackedEntity"));
        if (task.requiredCount() > 0) {
            tag.putInt("RequiredCount", task.requiredCount());
        } else {
            tag.remove("RequiredCount");
        }
        tag.putBoolean("TaskComplete", isActiveTaskComplete(task));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Only kill and visit tasks have progress-based completion; for example progress 3 against a
     * required count of 3 marks the item complete. Unknown and item tasks are always reported as
     * incomplete.
     */
    private static boolean isActiveTaskComplete(GuildTaskBoardData.ActiveTask task) {
        return GuildTaskDefinitions.get(task.taskId())
                .filter(definition -> definition.isKillTask() || definition.isVisitStructureTask())
                .map(definition -> task.taskProgress() >= task.requiredCountOrDefault(definition.requiredCount()))
                .orElse(false);
    }

    /**
     * Fails the task for every online holder sharing the party key, used when the tracked entity
     * is found with the wrong type.
     */
    private static void failTaskGroup(MinecraftServer server, ResourceLocation taskId, Optional<UUID> partyLeaderId) {
        List<TrackedTaskHolder> holders = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.getData(GuildAttachments.GUILD_TASK_BOARD).activeTask(taskId)
                    .filter(task -> samePartyTask(task.partyLeaderId(), partyLeaderId))
                    .ifPresent(task -> holders.add(new TrackedTaskHolder(player, task)));
        }
        failTrackedTaskHolders(server, holders);
    }

    private static void failTrackedTaskHolders(MinecraftServer server, List<TrackedTaskHolder> holders) {
        for (TrackedTaskHolder holder : holders) {
            failTask(holder.player(), holder.task().taskId());
        }
    }

    /**
     * Fails a single task and cleans up the same way as expiry, but counts exactly one failure and
     * one penalty. Returns false when the board rejects the change.
     */
    private static boolean failTask(ServerPlayer player, ResourceLocation taskId) {
        GuildTaskBoardData current = player.getData(GuildAttachments.GUILD_TASK_BOARD);
        GuildTaskBoardData updated = current.failTask(taskId);
        if (updated.equals(current)) {
            return false;
        }
        current.activeTask(taskId).ifPresent(task -> removeTrackedEntity(player.server, task));
        removeTaskItems(player, taskId);
        removeDroppedTaskItems(player, taskId);
        GuildWorldData.get(player.server).releaseTask(taskId);
        player.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
        player.syncData(GuildAttachments.GUILD_TASK_BOARD);
        player.setData(GuildAttachments.GUILD_MEMBER, player.getData(GuildAttachments.GUILD_MEMBER).withFailedTasks(1));
        player.syncData(GuildAttachments.GUILD_MEMBER);
        applyTaskFailurePenalty(player, 1);
        return true;
    }

    /**
     * Each failure takes 10% of the current total, rounded up and at least 1, rereading the level
     * after each removal so the penalties compound; for example 95 total loses ceil(9.5) = 10
     * first, then 10% of the reduced total. It stops early once the total reaches zero, and syncs
     * only if something was removed.
     */
    private static void applyTaskFailurePenalty(ServerPlayer player, int failures) {
        if (failures <= 0) {
            return;
        }
        boolean changed = false;
        for (int i = 0; i < failures; i++) {
            GuildLevelData levelData = player.getData(GuildAttachments.GUILD_LEVEL);
            int totalExperience = levelData.totalExperience();
            if (totalExperience <= 0) {
                break;
            }
            int penalty = Math.max(1, (int) Math.ceil(totalExperience * TASK_FAILURE_EXPERIENCE_PENALTY));
            player.setData(GuildAttachments.GUILD_LEVEL, levelData.removeExperience(penalty));
            changed = true;
        }
        if (changed) {
            player.syncData(GuildAttachments.GUILD_LEVEL);
            syncToPlayer(player);
        }
    }

    /**
     * Collects every online player's active task that tracks the given entity id, one holder entry
     * per task.
     */
    private static List<TrackedTaskHolder> trackedTaskHolders(MinecraftServer server, UUID entityId) {
        List<TrackedTaskHolder> holders = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            for (GuildTaskBoardData.ActiveTask task : player.getData(GuildAttachments.GUILD_TASK_BOARD).activeTasks()) {
                if (task.trackedEntityId().filter(entityId::equals).isPresent()) {
                    holders.add(new TrackedTaskHolder(player, task));
                }
            }
        }
        return holders;
    }

    /**
     * The killer must personally track this entity; a party member who does not hold the task
     * cannot claim the kill.
     */
    private static boolean isAuthorizedTrackedTaskKiller(ServerPlayer killer, UUID entityId) {
        return killer.getData(GuildAttachments.GUILD_TASK_BOARD).activeTasks().stream()
                .anyMatch(task -> task.trackedEntityId().filter(entityId::equals).isPresent());
    }

    /**
     * Valid only when the entity's registry key equals the task definition's target entity id; a
     * null entity or task, or a definition without a target, is never valid.
     */
    private static boolean isTrackedEntityValidForTask(Entity entity, GuildTaskBoardData.ActiveTask activeTask) {
        if (entity == null || activeTask == null) {
            return false;
        }
        ResourceLocation entityType = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return GuildTaskDefinitions.get(activeTask.taskId())
                .flatMap(GuildTaskDefinitions.GuildTaskDefinition::targetEntity)
                .filter(entityType::equals)
                .isPresent();
    }

    /**
     * Runs only for tasks whose target is ORC_LORD_ENTITY. When such a target has gone missing, it
     * discards every ORC_DISASTER_ENTITY within 128 blocks horizontally of the target, over the
     * full build height, in every level, before the task is reset.
     */
    private static void discardEvolvedTrackedEntity(MinecraftServer server, GuildTaskBoardData.ActiveTask activeTask) {
        if (!isOrcLordTask(activeTask)) {
            return;
        }
        Optional<BlockPos> target = taskTarget(activeTask);
        if (target.isEmpty()) {
            return;
        }
        double radius = EVOLVED_TRACKED_ENTITY_SEARCH_RADIUS;
        for (ServerLevel level : server.getAllLevels()) {
            AABB area = new AABB(
                    target.get().getX() - radius,
                    level.getMinBuildHeight(),
                    target.get().getZ() - radius,
                    target.get().getX() + radius,
                    level.getMaxBuildHeight(),
                    target.get().getZ() + radius);
            for (Entity entity : level.getEntities((Entity) null, area, GuildTaskService::isOrcDisasterEntity)) {
                entity.discard();
            }
        }
    }

    private static boolean isOrcLordTask(GuildTaskBoardData.ActiveTask activeTask) {
        return GuildTaskDefinitions.get(activeTask.taskId())
                .flatMap(GuildTaskDefinitions.GuildTaskDefinition::targetEntity)
                .filter(ORC_LORD_ENTITY::equals)
                .isPresent();
    }

    private static boolean isOrcDisasterEntity(Entity entity) {
        return entity != null && ORC_DISASTER_ENTITY.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
    }

    /**
     * Two empty leader ids also match, so solo tasks pair only with other solo copies.
     */
    private static boolean samePartyTask(Optional<UUID> first, Optional<UUID> second) {
        return first.equals(second);
    }

    /**
     * Looks in every loaded level, because the tracked entity may have changed dimension; returns
     * the first match or null.
     */
    private static Entity findEntity(MinecraftServer server, UUID entityId) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(entityId);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    private static void removeTrackedEntity(MinecraftServer server, GuildTaskBoardData.ActiveTask task) {
        task.trackedEntityId().map(entityId -> findEntity(server, entityId)).ifPresent(Entity::discard);
    }

    /**
     * Falls back to the configured commission limit when the definition is missing.
     */
    private static int taskTimeLimitTicks(Optional<GuildTaskDefinitions.GuildTaskDefinition> task) {
        return task.map(GuildTaskDefinitions.GuildTaskDefinition::effectiveTimeLimitTicks)
                .orElseGet(GuildConfig::commissionTimeLimitTicks);
    }

    /**
     * Multi-spawn tasks roll a spawn count and random-kill tasks roll a kill count; any other task
     * gets -1, meaning no generated count.
     */
    private static int generatedRequiredCount(Optional<GuildTaskDefinitions.GuildTaskDefinition> task) {
        return task.filter(value -> value.hasRandomKillCount() || value.isMultiSpawnTargetTask())
                .map(value -> value.isMultiSpawnTargetTask()
                        ? value.randomSpawnCount(new Random())
                        : value.rollRequiredCount(new Random()))
                .orElse(-1);
    }

    /**
     * Cache key for biome-context results: dimension, task id, 256-block grid cell and search
     * radius. The radius is included so tasks with different spawn radii never share a result.
     */
    private record SpawnContextCacheKey(
            ResourceLocation dimension,
            ResourceLocation taskId,
            int gridX,
            int gridZ,
            int radius) {
        /**
         * floorDiv rounds toward negative infinity, so x = -1 falls in cell -1, while x = 255 is
         * cell 0 and x = 256 is cell 1.
         */
        private static SpawnContextCacheKey of(ServerLevel level, ResourceLocation taskId, BlockPos pos, int radius) {
            return new SpawnContextCacheKey(
                    level.dimension().location(),
                    taskId,
                    Math.floorDiv(pos.getX(), SPAWN_CONTEXT_CACHE_BLOCK_SIZE),
                    Math.floorDiv(pos.getZ(), SPAWN_CONTEXT_CACHE_BLOCK_SIZE),
                    radius);
        }
    }

    /**
     * Result of one biome search and the game time it was taken, used for both lookup expiry and
     * eviction.
     */
    private record SpawnContextCacheEntry(boolean hasContext, long gameTime) {
    }

    /**
     * Pairs a player with the active task they hold, so failures can be applied to each holder
     * without re-reading boards.
     */
    private record TrackedTaskHolder(ServerPlayer player, GuildTaskBoardData.ActiveTask task) {
    }
}
