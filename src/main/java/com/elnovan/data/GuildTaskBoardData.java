package com.elnovan.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;

/**
 * The flat primary-task fields only mean something while activeTaskId is present; the constructor
 * resets them to their unset values (-1, 0, empty, false) otherwise. Start times of -1 mean unset,
 * and a limit of 0 means the caller's fallback limit applies.
 */
public record GuildTaskBoardData(
        int debugTaskCount,
        List<ResourceLocation> availableTasks,
        Map<ResourceLocation, Long> availableTaskWithdrawAt,
        Optional<ResourceLocation> activeTaskId,
        Optional<UUID> activeTaskPartyLeaderId,
        Optional<Integer> activeTaskTargetX,
        Optional<Integer> activeTaskTargetZ,
        Optional<UUID> activeTaskTrackedEntityId,
        int activeTaskRequiredCount,
        boolean activeTaskTargetSpawned,
        int taskProgress,
        long taskStartedAt,
        int taskTimeLimitTicks,
        long taskStartedAtMillis,
        long taskTimeLimitMillis,
        List<ActiveTask> extraActiveTasks,
        List<ResourceLocation> failedTasks
) {
    /**
     * Stores UUIDs as their canonical string form, which is how the party leader and tracked
     * entity ids appear in saved data.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /**
     * Fallback for STREAM_CODEC when a payload is missing or fails to parse. Unlike a decoded
     * empty tag, whose available_tasks default is an empty list, it offers KILL_5_SLIMES.
     */
    public static final GuildTaskBoardData EMPTY = new GuildTaskBoardData(0, List.of(GuildTaskDefinitions.KILL_5_SLIMES), Map.of(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), -1, false, 0, -1L, 0, -1L, 0L, List.of(), List.of());

    /**
     * RecordCodecBuilder groups take at most sixteen fields and the record has seventeen, so the
     * required count and spawn flag travel through the PrimaryTaskOptions map codec, whose two
     * keys sit at the same level as the others. Every key is optional, with defaults matching the
     * unset values, so older or partial data still decodes.
     */
    public static final Codec<GuildTaskBoardData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("debug_task_count", 0).forGetter(GuildTaskBoardData::debugTaskCount),
            ResourceLocation.CODEC.listOf().optionalFieldOf("available_tasks", List.of()).forGetter(GuildTaskBoardData::availableTasks),
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.LONG).optionalFieldOf("available_task_withdraw_at", Map.of()).forGetter(GuildTaskBoardData::availableTaskWithdrawAt),
            ResourceLocation.CODEC.optionalFieldOf("active_task_id").forGetter(GuildTaskBoardData::activeTaskId),
            UUID_CODEC.optionalFieldOf("active_task_party_leader_id").forGetter(GuildTaskBoardData::activeTaskPartyLeaderId),
            Codec.INT.optionalFieldOf("active_task_target_x").forGetter(GuildTaskBoardData::activeTaskTargetX),
            Codec.INT.optionalFieldOf("active_task_target_z").forGetter(GuildTaskBoardData::activeTaskTargetZ),
            UUID_CODEC.optionalFieldOf("active_task_tracked_entity_id").forGetter(GuildTaskBoardData::activeTaskTrackedEntityId),
            PrimaryTaskOptions.CODEC.forGetter(GuildTaskBoardData::primaryTaskOptions),
            Codec.INT.optionalFieldOf("task_progress", 0).forGetter(GuildTaskBoardData::taskProgress),
            Codec.LONG.optionalFieldOf("task_started_at", -1L).forGetter(GuildTaskBoardData::taskStartedAt),
            Codec.INT.optionalFieldOf("task_time_limit_ticks", 0).forGetter(GuildTaskBoardData::taskTimeLimitTicks),
            Codec.LONG.optionalFieldOf("task_started_at_millis", -1L).forGetter(GuildTaskBoardData::taskStartedAtMillis),
            Codec.LONG.optionalFieldOf("task_time_limit_millis", 0L).forGetter(GuildTaskBoardData::taskTimeLimitMillis),
            ActiveTask.CODEC.listOf().optionalFieldOf("extra_active_tasks", List.of()).forGetter(GuildTaskBoardData::extraActiveTasks),
            ResourceLocation.CODEC.listOf().optionalFieldOf("failed_tasks", List.of()).forGetter(GuildTaskBoardData::failedTasks)
    ).apply(instance, (debugTaskCount, availableTasks, availableTaskWithdrawAt, activeTaskId, activeTaskPartyLeaderId, activeTaskTargetX, activeTaskTargetZ, activeTaskTrackedEntityId, primaryTaskOptions, taskProgress, taskStartedAt, taskTimeLimitTicks, taskStartedAtMillis, taskTimeLimitMillis, extraActiveTasks, failedTasks) -> new GuildTaskBoardData(
            debugTaskCount,
            availableTasks,
            availableTaskWithdrawAt,
            activeTaskId,
            activeTaskPartyLeaderId,
            activeTaskTargetX,
            activeTaskTargetZ,
            activeTaskTrackedEntityId,
            primaryTaskOptions.requiredCount(),
            primaryTaskOptions.targetSpawned(),
            taskProgress,
            taskStartedAt,
            taskTimeLimitTicks,
            taskStartedAtMillis,
            taskTimeLimitMillis,
            extraActiveTasks,
            failedTasks
    )));
    public static final StreamCodec<ByteBuf, GuildTaskBoardData> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public GuildTaskBoardData decode(ByteBuf buffer) {
            // The payload is a single NBT compound produced by CODEC, so both sides share one
            // format with saved data.
            CompoundTag tag = new FriendlyByteBuf(buffer).readNbt();
            if (tag == null) {
                // A null tag decodes as EMPTY rather than failing the packet.
                return EMPTY;
            }
            // Any parse error, including a malformed nested entry, also falls back to EMPTY
            // instead of surfacing the error.
            return CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(EMPTY);
        }

        @Override
        public void encode(ByteBuf buffer, GuildTaskBoardData value) {
            // A map codec encodes to a compound, which makes the cast hold; if encoding fails, an
            // empty compound is sent, which the receiver parses to all-default fields.
            CompoundTag tag = (CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, value).result().orElseGet(CompoundTag::new);
            new FriendlyByteBuf(buffer).writeNbt(tag);
        }
    };

    /**
     * Normalises every field so the rest of the class can rely on non-null, immutable collections
     * and Optionals, and on primary fields being unset whenever there is no primary task.
     */
    public GuildTaskBoardData {
        debugTaskCount = Math.max(0, debugTaskCount);
        // List.copyOf and Map.copyOf make the record's collections immutable and reject null
        // elements, keys or values.
        availableTasks = List.copyOf(availableTasks == null ? List.of() : availableTasks);
        availableTaskWithdrawAt = Map.copyOf(availableTaskWithdrawAt == null ? Map.of() : availableTaskWithdrawAt);
        activeTaskId = activeTaskId == null ? Optional.empty() : activeTaskId;
        activeTaskPartyLeaderId = activeTaskPartyLeaderId == null ? Optional.empty() : activeTaskPartyLeaderId;
        activeTaskTargetX = activeTaskTargetX == null ? Optional.empty() : activeTaskTargetX;
        activeTaskTargetZ = activeTaskTargetZ == null ? Optional.empty() : activeTaskTargetZ;
        activeTaskTrackedEntityId = activeTaskTrackedEntityId == null ? Optional.empty() : activeTaskTrackedEntityId;
        // These resets must follow the null replacements above, since they read activeTaskId and
        // keep the other Optionals.
        activeTaskPartyLeaderId = activeTaskId.isPresent() ? activeTaskPartyLeaderId : Optional.empty();
        activeTaskTargetX = activeTaskId.isPresent() ? activeTaskTargetX : Optional.empty();
        activeTaskTargetZ = activeTaskId.isPresent() ? activeTaskTargetZ : Optional.empty();
        activeTaskTrackedEntityId = activeTaskId.isPresent() ? activeTaskTrackedEntityId : Optional.empty();
        // Any non-positive required count, or any count without a primary task, collapses to -1,
        // meaning "use the definition's count".
        activeTaskRequiredCount = activeTaskId.isPresent() && activeTaskRequiredCount > 0 ? activeTaskRequiredCount : -1;
        activeTaskTargetSpawned = activeTaskId.isPresent() && activeTaskTargetSpawned;
        // The progress cap is the definition's requiredKills, or no upper bound for an unknown or
        // absent id. A positive required count replaces it. Example: requiredKills 5 and count -1
        // clamp progress 7 to 5, while count 3 clamps it to 3.
        int maxProgress = activeTaskId.flatMap(GuildTaskDefinitions::get)
                .map(GuildTaskDefinitions.GuildTaskDefinition::requiredKills)
                .orElse(Integer.MAX_VALUE);
        if (activeTaskRequiredCount > 0) {
            maxProgress = activeTaskRequiredCount;
        }
        taskProgress = Mth.clamp(taskProgress, 0, maxProgress);
        // Start times below -1 are raised to -1, and all timing is reset when there is no primary
        // task.
        taskStartedAt = activeTaskId.isPresent() ? Math.max(-1L, taskStartedAt) : -1L;
        taskTimeLimitTicks = activeTaskId.isPresent() ? Math.max(0, taskTimeLimitTicks) : 0;
        taskStartedAtMillis = activeTaskId.isPresent() ? Math.max(-1L, taskStartedAtMillis) : -1L;
        taskTimeLimitMillis = activeTaskId.isPresent() ? Math.max(0L, taskTimeLimitMillis) : 0L;
        extraActiveTasks = List.copyOf(extraActiveTasks == null ? List.of() : extraActiveTasks);
        failedTasks = List.copyOf(failedTasks == null ? List.of() : failedTasks);
    }

    /**
     * Used only as the codec getter that packs the two fields into PrimaryTaskOptions.
     */
    private PrimaryTaskOptions primaryTaskOptions() {
        return new PrimaryTaskOptions(activeTaskRequiredCount, activeTaskTargetSpawned);
    }

    /**
     * Negative amounts add nothing; all task state is carried over unchanged.
     */
    public GuildTaskBoardData addDebugTasks(int amount) {
        return new GuildTaskBoardData(debugTaskCount + Math.max(0, amount), availableTasks, availableTaskWithdrawAt, activeTaskId, activeTaskPartyLeaderId, activeTaskTargetX, activeTaskTargetZ, activeTaskTrackedEntityId, activeTaskRequiredCount, activeTaskTargetSpawned, taskProgress, taskStartedAt, taskTimeLimitTicks, taskStartedAtMillis, taskTimeLimitMillis, extraActiveTasks, failedTasks);
    }

    /**
     * Resets only the debug counter and leaves every task field as it was.
     */
    public GuildTaskBoardData clearDebugTasks() {
        return new GuildTaskBoardData(0, availableTasks, availableTaskWithdrawAt, activeTaskId, activeTaskPartyLeaderId, activeTaskTargetX, activeTaskTargetZ, activeTaskTrackedEntityId, activeTaskRequiredCount, activeTaskTargetSpawned, taskProgress, taskStartedAt, taskTimeLimitTicks, taskStartedAtMillis, taskTimeLimitMillis, extraActiveTasks, failedTasks);
    }

    public GuildTaskBoardData withAvailableTasks(List<ResourceLocation> availableTasks) {
        // Keeps the current withdraw map, so entries for ids dropped from the list stay in it.
        return withAvailableTasks(availableTasks, availableTaskWithdrawAt);
    }

    public GuildTaskBoardData withAvailableTasks(List<ResourceLocation> availableTasks, Map<ResourceLocation, Long> availableTaskWithdrawAt) {
        return new GuildTaskBoardData(debugTaskCount, availableTasks, availableTaskWithdrawAt, activeTaskId, activeTaskPartyLeaderId, activeTaskTargetX, activeTaskTargetZ, activeTaskTrackedEntityId, activeTaskRequiredCount, activeTaskTargetSpawned, taskProgress, taskStartedAt, taskTimeLimitTicks, taskStartedAtMillis, taskTimeLimitMillis, extraActiveTasks, failedTasks);
    }

    public GuildTaskBoardData acceptTask(ResourceLocation taskId, long gameTime, int timeLimitTicks) {
        // Shorter overloads default to no party leader, no target position and the definition's
        // required count (-1).
        return acceptTask(taskId, gameTime, timeLimitTicks, Optional.empty(), Optional.empty());
    }

    public GuildTaskBoardData acceptTask(ResourceLocation taskId, long gameTime, int timeLimitTicks, Optional<UUID> partyLeaderId) {
        return acceptTask(taskId, gameTime, timeLimitTicks, partyLeaderId, Optional.empty());
    }

    public GuildTaskBoardData acceptTask(ResourceLocation taskId, long gameTime, int timeLimitTicks, Optional<UUID> partyLeaderId, Optional<BlockPos> targetPos) {
        return acceptTask(taskId, gameTime, timeLimitTicks, partyLeaderId, targetPos, -1);
    }

    /**
     * An id that is already accepted or has no definition leaves the board unchanged, which keeps
     * task ids unique across the primary and extra tasks. The accepted id is removed from the
     * offered list, but its withdraw-time entry is kept.
     */
    public GuildTaskBoardData acceptTask(ResourceLocation taskId, long gameTime, int timeLimitTicks, Optional<UUID> partyLeaderId, Optional<BlockPos> targetPos, int requiredCount) {
        if (hasAcceptedTask(taskId) || GuildTaskDefinitions.get(taskId).isEmpty()) {
            return this;
        }

        ActiveTask accepted = ActiveTask.create(taskId, gameTime, timeLimitTicks, partyLeaderId, targetPos, requiredCount);
        // With no primary task the new task fills the flat fields with progress 0; otherwise it is
        // appended after the existing extras, so acceptance order is kept.
        if (activeTaskId.isEmpty()) {
            return new GuildTaskBoardData(debugTaskCount, withoutAvailableTask(taskId), availableTaskWithdrawAt, Optional.of(taskId), accepted.partyLeaderId(), accepted.targetX(), accepted.targetZ(), accepted.trackedEntityId(), accepted.requiredCount(), accepted.targetSpawned(), 0, accepted.taskStartedAt(), accepted.taskTimeLimitTicks(), accepted.taskStartedAtMillis(), accepted.taskTimeLimitMillis(), extraActiveTasks, failedTasks);
        }

        List<ActiveTask> tasks = new ArrayList<>(extraActiveTasks);
        tasks.add(accepted);
        return new GuildTaskBoardData(debugTaskCount, withoutAvailableTask(taskId), availableTaskWithdrawAt, activeTaskId, activeTaskPartyLeaderId, activeTaskTargetX, activeTaskTargetZ, activeTaskTrackedEntityId, activeTaskRequiredCount, activeTaskTargetSpawned, taskProgress, taskStartedAt, taskTimeLimitTicks, taskStartedAtMillis, taskTimeLimitMillis, tasks, failedTasks);
    }

    public GuildTaskBoardData addKillFor(ResourceLocation entityType, ServerLevel level, BlockPos killPos, boolean partyReady, long currentGameTime, int fallbackTimeLimitTicks) {
        return addKillFor(entityType, Optional.empty(), level, killPos, partyReady, currentGameTime, fallbackTimeLimitTicks);
    }

    /**
     * Each active task checks the kill on its own, so one kill can advance several tasks. The list
     * is rebuilt in the same order, which keeps the same task in the primary slot.
     */
    public GuildTaskBoardData addKillFor(ResourceLocation entityType, Optional<UUID> killedEntityId, ServerLevel level, BlockPos killPos, boolean partyReady, long currentGameTime, int fallbackTimeLimitTicks) {
        if (!hasActiveTask()) {
            return this;
        }

        Optional<ActiveTask> primary = primaryTask().map(task -> task.addKillFor(entityType, killedEntityId, level, killPos, partyReady, currentGameTime, fallbackTimeLimitTicks));
        List<ActiveTask> extras = extraActiveTasks.stream().map(task -> task.addKillFor(entityType, killedEntityId, level, killPos, partyReady, currentGameTime, fallbackTimeLimitTicks)).toList();
        return fromTasks(debugTaskCount, availableTasks, availableTaskWithdrawAt, primary, extras, failedTasks);
    }

    public GuildTaskBoardData addPartyKillFor(ResourceLocation entityType, UUID partyLeaderId, ServerLevel level, BlockPos killPos, boolean partyReady, long currentGameTime, int fallbackTimeLimitTicks) {
        return addPartyKillFor(entityType, Optional.empty(), partyLeaderId, level, killPos, partyReady, currentGameTime, fallbackTimeLimitTicks);
    }

    /**
     * A null leader changes nothing. Beyond that, each task counts the kill only if its own party
     * leader equals the given one.
     */
    public GuildTaskBoardData addPartyKillFor(ResourceLocation entityType, Optional<UUID> killedEntityId, UUID partyLeaderId, ServerLevel level, BlockPos killPos, boolean partyReady, long currentGameTime, int fallbackTimeLimitTicks) {
        if (!hasActiveTask() || partyLeaderId == null) {
            return this;
        }
        Optional<ActiveTask> primary = primaryTask().map(task -> task.addPartyKillFor(entityType, killedEntityId, partyLeaderId, level, killPos, partyReady, currentGameTime, fallbackTimeLimitTicks));
        List<ActiveTask> extras = extraActiveTasks.stream().map(task -> task.addPartyKillFor(entityType, killedEntityId, partyLeaderId, level, killPos, partyReady, currentGameTime, fallbackTimeLimitTicks)).toList();
        return fromTasks(debugTaskCount, availableTasks, availableTaskWithdrawAt, primary, extras, failedTasks);
    }

    /**
     * Removes the matching task without recording it anywhere or offering it again. If it was the
     * primary, fromTasks promotes the first extra into the flat fields.
     */
    public GuildTaskBoardData completeTask(ResourceLocation taskId) {
        List<ActiveTask> tasks = new ArrayList<>(activeTasks());
        if (!tasks.removeIf(task -> task.taskId().equals(taskId))) {
            return this;
        }

        return fromTasks(debugTaskCount, availableTasks, availableTaskWithdrawAt, tasks, failedTasks);
    }

    /**
     * The task leaves the active list and its id is added to failedTasks once, even if it failed
     * before.
     */
    public GuildTaskBoardData failTask(ResourceLocation taskId) {
        List<ActiveTask> tasks = new ArrayList<>(activeTasks());
        if (!tasks.removeIf(task -> task.taskId().equals(taskId))) {
            return this;
        }
        List<ResourceLocation> failures = new ArrayList<>(failedTasks);
        if (!failures.contains(taskId)) {
            failures.add(taskId);
        }
        return fromTasks(debugTaskCount, availableTasks, availableTaskWithdrawAt, tasks, failures);
    }

    /**
     * A null targetPos keeps the stored coordinates and a null trackedEntityId keeps the stored
     * id, while Optional.empty() clears it. Only a real change builds a new board; otherwise the
     * same instance comes back.
     */
    public GuildTaskBoardData updateTrackedTask(ResourceLocation taskId, BlockPos targetPos, Optional<UUID> trackedEntityId) {
        List<ActiveTask> tasks = new ArrayList<>();
        boolean changed = false;
        for (ActiveTask task : activeTasks()) {
            if (task.taskId().equals(taskId)) {
                ActiveTask updated = task.withTracking(targetPos, trackedEntityId);
                tasks.add(updated);
                changed = changed || !updated.equals(task);
            } else {
                tasks.add(task);
            }
        }
        return changed ? fromTasks(debugTaskCount, availableTasks, availableTaskWithdrawAt, tasks, failedTasks) : this;
    }

    /**
     * Sets the spawned flag on the matching task and, when a position is given, moves its target
     * to it.
     */
    public GuildTaskBoardData markTargetSpawned(ResourceLocation taskId, BlockPos targetPos) {
        List<ActiveTask> tasks = new ArrayList<>();
        boolean changed = false;
        for (ActiveTask task : activeTasks()) {
            if (task.taskId().equals(taskId)) {
                ActiveTask updated = task.withTargetSpawned(targetPos, true);
                tasks.add(updated);
                changed = changed || !updated.equals(task);
            } else {
                tasks.add(task);
            }
        }
        return changed ? fromTasks(debugTaskCount, availableTasks, availableTaskWithdrawAt, tasks, failedTasks) : this;
    }

    /**
     * Tasks with other ids pass through untouched. The record equality check returns this when the
     * matching task was expired, not a visit task, or already done.
     */
    public GuildTaskBoardData markVisitStructureComplete(ResourceLocation taskId, long currentGameTime, int fallbackTimeLimitTicks) {
        List<ActiveTask> tasks = new ArrayList<>();
        boolean changed = false;
        for (ActiveTask task : activeTasks()) {
            ActiveTask updated = task.taskId().equals(taskId)
                    ? task.markVisitStructureComplete(currentGameTime, fallbackTimeLimitTicks)
                    : task;
            tasks.add(updated);
            changed = changed || !updated.equals(task);
        }
        return changed ? fromTasks(debugTaskCount, availableTasks, availableTaskWithdrawAt, tasks, failedTasks) : this;
    }

    /**
     * Every expired task is dropped and its id recorded once in failures. The survivors keep their
     * order, so if the primary expired, the first surviving extra becomes the primary.
     */
    public GuildTaskBoardData failExpiredTasks(long currentGameTime, int fallbackTimeLimitTicks) {
        List<ActiveTask> remainingTasks = new ArrayList<>();
        List<ResourceLocation> failures = new ArrayList<>(failedTasks);
        boolean changed = false;
        for (ActiveTask task : activeTasks()) {
            if (task.isExpired(currentGameTime, fallbackTimeLimitTicks)) {
                if (!failures.contains(task.taskId())) {
                    failures.add(task.taskId());
                }
                changed = true;
            } else {
                remainingTasks.add(task);
            }
        }

        // changed is set only when some task expired, so a board without expiries is returned as
        // is.
        return changed ? fromTasks(debugTaskCount, availableTasks, availableTaskWithdrawAt, remainingTasks, failures) : this;
    }

    /**
     * List.remove drops only the first matching entry. Active tasks are rebuilt unchanged.
     */
    public GuildTaskBoardData dismissFailedTask(ResourceLocation taskId) {
        if (taskId == null || !failedTasks.contains(taskId)) {
            return this;
        }
        List<ResourceLocation> failures = new ArrayList<>(failedTasks);
        failures.remove(taskId);
        return fromTasks(debugTaskCount, availableTasks, availableTaskWithdrawAt, activeTasks(), failures);
    }

    /**
     * Tasks without a party leader are kept. Removed tasks are neither recorded as failed nor
     * offered again.
     */
    public GuildTaskBoardData removePartyTasks(UUID partyLeaderId) {
        if (partyLeaderId == null) {
            return this;
        }
        List<ActiveTask> tasks = new ArrayList<>(activeTasks());
        // Nothing matched, so the board is returned as is.
        if (!tasks.removeIf(task -> task.partyLeaderId().filter(partyLeaderId::equals).isPresent())) {
            return this;
        }
        return fromTasks(debugTaskCount, availableTasks, availableTaskWithdrawAt, tasks, failedTasks);
    }

    /**
     * Ids come in active-list order, primary first; an empty list is returned for a null leader.
     */
    public List<ResourceLocation> partyTaskIds(UUID partyLeaderId) {
        if (partyLeaderId == null) {
            return List.of();
        }
        return activeTasks().stream()
                .filter(task -> task.partyLeaderId().filter(partyLeaderId::equals).isPresent())
                .map(ActiveTask::taskId)
                .toList();
    }

    /**
     * Collects each distinct leader once, in order of first appearance, and returns an immutable
     * copy.
     */
    public List<UUID> partyLeaderIds() {
        List<UUID> leaderIds = new ArrayList<>();
        for (ActiveTask task : activeTasks()) {
            task.partyLeaderId().ifPresent(leaderId -> {
                if (!leaderIds.contains(leaderId)) {
                    leaderIds.add(leaderId);
                }
            });
        }
        return List.copyOf(leaderIds);
    }

    public boolean hasActiveTask() {
        // Derived from the joined list rather than activeTaskId alone, though fromTasks only
        // leaves extras when a primary exists.
        return !activeTasks().isEmpty();
    }

    public int activeTaskCount() {
        return activeTasks().size();
    }

    /**
     * Checks the primary and extras alike; acceptTask relies on this to reject duplicates.
     */
    public boolean hasAcceptedTask(ResourceLocation taskId) {
        return activeTasks().stream().anyMatch(task -> task.taskId().equals(taskId));
    }

    public boolean hasFailedTask(ResourceLocation taskId) {
        // Looks only at failedTasks, which dismissFailedTask clears.
        return failedTasks.contains(taskId);
    }

    public boolean isTaskAvailable(ResourceLocation taskId) {
        return availableTasks.contains(taskId);
    }

    /**
     * Checks only the primary task.
     */
    public boolean isTaskComplete() {
        return activeTaskId.map(this::isTaskComplete).orElse(false);
    }

    /**
     * Only kill and visit-structure tasks can count as complete; an unknown id or any other kind
     * gives false. The threshold is the task's positive required count, else the definition's
     * requiredCount.
     */
    public boolean isTaskComplete(ResourceLocation taskId) {
        return activeTask(taskId)
                .flatMap(active -> GuildTaskDefinitions.get(active.taskId())
                        .filter(task -> task.isKillTask() || task.isVisitStructureTask())
                        .map(task -> active.taskProgress() >= active.requiredCountOrDefault(task.requiredCount())))
                .orElse(false);
    }

    public int taskProgress(ResourceLocation taskId) {
        // Not-accepted ids report 0.
        return activeTask(taskId).map(ActiveTask::taskProgress).orElse(0);
    }

    /**
     * Task ids are unique in the active list, so the first match is the only one.
     */
    public Optional<ActiveTask> activeTask(ResourceLocation taskId) {
        return activeTasks().stream().filter(task -> task.taskId().equals(taskId)).findFirst();
    }

    /**
     * Builds a new immutable list on every call, primary first, which is why mutators copy it into
     * an ArrayList before editing.
     */
    public List<ActiveTask> activeTasks() {
        List<ActiveTask> tasks = new ArrayList<>();
        primaryTask().ifPresent(tasks::add);
        tasks.addAll(extraActiveTasks);
        return List.copyOf(tasks);
    }

    public boolean isTaskExpired(long currentGameTime, int timeLimitTicks) {
        // Checks only the primary task; without one the result is false.
        return activeTaskId.map(taskId -> isTaskExpired(taskId, currentGameTime, timeLimitTicks)).orElse(false);
    }

    public boolean isTaskExpired(ResourceLocation taskId, long currentGameTime, int timeLimitTicks) {
        return activeTask(taskId).map(task -> task.isExpired(currentGameTime, timeLimitTicks)).orElse(false);
    }

    /**
     * Reads the primary fields directly. Without a primary, taskStartedAt is -1 and the own limit
     * is 0, so the fallback limit is passed along with that -1 start.
     */
    public long remainingTaskTicks(long currentGameTime, int fallbackTimeLimitTicks) {
        int effectiveLimitTicks = taskTimeLimitTicks > 0 ? taskTimeLimitTicks : fallbackTimeLimitTicks;
        return GuildTaskTime.remainingTicks(currentGameTime, taskStartedAt, effectiveLimitTicks);
    }

    public Optional<Long> remainingTaskTicks(ResourceLocation taskId, long currentGameTime, int fallbackTimeLimitTicks) {
        // Empty when the id is not accepted, so callers can tell "no task" from a zero remainder.
        return activeTask(taskId).map(task -> task.remainingTicks(currentGameTime, fallbackTimeLimitTicks));
    }

    /**
     * Rebuilds the primary ActiveTask from the flat fields; the ActiveTask constructor applies its
     * own normalisation again.
     */
    private Optional<ActiveTask> primaryTask() {
        return activeTaskId.map(taskId -> new ActiveTask(taskId, taskProgress, taskStartedAt, taskTimeLimitTicks, taskStartedAtMillis, taskTimeLimitMillis, activeTaskPartyLeaderId, activeTaskTargetX, activeTaskTargetZ, activeTaskTrackedEntityId, activeTaskRequiredCount, activeTaskTargetSpawned));
    }

    private List<ResourceLocation> withoutAvailableTask(ResourceLocation taskId) {
        List<ResourceLocation> tasks = new ArrayList<>(availableTasks);
        // Removes only the first occurrence of the id.
        tasks.remove(taskId);
        return tasks;
    }

    /**
     * Joins an optional primary and the extras into one list, primary first, before splitting it
     * again.
     */
    private static GuildTaskBoardData fromTasks(int debugTaskCount, List<ResourceLocation> availableTasks, Map<ResourceLocation, Long> availableTaskWithdrawAt, Optional<ActiveTask> primary, List<ActiveTask> extras, List<ResourceLocation> failedTasks) {
        List<ActiveTask> tasks = new ArrayList<>();
        primary.ifPresent(tasks::add);
        tasks.addAll(extras);
        return fromTasks(debugTaskCount, availableTasks, availableTaskWithdrawAt, tasks, failedTasks);
    }

    /**
     * Inverse of activeTasks(): an empty list resets every primary field to the unset values EMPTY
     * uses, while keeping the offered and failed lists.
     */
    private static GuildTaskBoardData fromTasks(int debugTaskCount, List<ResourceLocation> availableTasks, Map<ResourceLocation, Long> availableTaskWithdrawAt, List<ActiveTask> tasks, List<ResourceLocation> failedTasks) {
        if (tasks.isEmpty()) {
            return new GuildTaskBoardData(debugTaskCount, availableTasks, availableTaskWithdrawAt, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), -1, false, 0, -1L, 0, -1L, 0L, List.of(), failedTasks);
        }
        // The first task is stored in the flat primary fields, the rest as extras.
        ActiveTask primary = tasks.get(0);
        // The subList view is safe to pass because the constructor copies extras with List.copyOf.
        List<ActiveTask> extras = tasks.size() > 1 ? tasks.subList(1, tasks.size()) : List.of();
        return new GuildTaskBoardData(debugTaskCount, availableTasks, availableTaskWithdrawAt, Optional.of(primary.taskId()), primary.partyLeaderId(), primary.targetX(), primary.targetZ(), primary.trackedEntityId(), primary.requiredCount(), primary.targetSpawned(), primary.taskProgress(), primary.taskStartedAt(), primary.taskTimeLimitTicks(), primary.taskStartedAtMillis(), primary.taskTimeLimitMillis(), extras, failedTasks);
    }

    // Groups the primary task's required count and spawn flag into a single codec field.
    private record PrimaryTaskOptions(int requiredCount, boolean targetSpawned) {
        /**
         * As a MapCodec its keys sit directly in the board's map. The defaults -1 and false equal
         * the constructor's unset values.
         */
        private static final MapCodec<PrimaryTaskOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.INT.optionalFieldOf("active_task_required_count", -1).forGetter(PrimaryTaskOptions::requiredCount),
                Codec.BOOL.optionalFieldOf("active_task_target_spawned", false).forGetter(PrimaryTaskOptions::targetSpawned)
        ).apply(instance, PrimaryTaskOptions::new));
    }

    /**
     * One accepted task with its own progress, timing, optional party leader, target column and
     * tracked entity. Values stored in the board's flat fields or in extraActiveTasks round-trip
     * through this record.
     */
    public record ActiveTask(
            ResourceLocation taskId,
            int taskProgress,
            long taskStartedAt,
            int taskTimeLimitTicks,
            long taskStartedAtMillis,
            long taskTimeLimitMillis,
            Optional<UUID> partyLeaderId,
            Optional<Integer> targetX,
            Optional<Integer> targetZ,
            Optional<UUID> trackedEntityId,
            int requiredCount,
            boolean targetSpawned
    ) {
        /**
         * task_id is the only required key, so an entry without it fails to decode; every other
         * key falls back to its unset value.
         */
        public static final Codec<ActiveTask> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("task_id").forGetter(ActiveTask::taskId),
                Codec.INT.optionalFieldOf("task_progress", 0).forGetter(ActiveTask::taskProgress),
                Codec.LONG.optionalFieldOf("task_started_at", -1L).forGetter(ActiveTask::taskStartedAt),
                Codec.INT.optionalFieldOf("task_time_limit_ticks", 0).forGetter(ActiveTask::taskTimeLimitTicks),
                Codec.LONG.optionalFieldOf("task_started_at_millis", -1L).forGetter(ActiveTask::taskStartedAtMillis),
                Codec.LONG.optionalFieldOf("task_time_limit_millis", 0L).forGetter(ActiveTask::taskTimeLimitMillis),
                UUID_CODEC.optionalFieldOf("party_leader_id").forGetter(ActiveTask::partyLeaderId),
                Codec.INT.optionalFieldOf("target_x").forGetter(ActiveTask::targetX),
                Codec.INT.optionalFieldOf("target_z").forGetter(ActiveTask::targetZ),
                UUID_CODEC.optionalFieldOf("tracked_entity_id").forGetter(ActiveTask::trackedEntityId),
                Codec.INT.optionalFieldOf("required_count", -1).forGetter(ActiveTask::requiredCount),
                Codec.BOOL.optionalFieldOf("target_spawned", false).forGetter(ActiveTask::targetSpawned)
        ).apply(instance, ActiveTask::new));

        /**
         * Applies the same clamping as the board constructor: a non-positive count becomes -1 and
         * progress is capped by that count or the definition's requiredKills. Unlike the board, it
         * keeps timing values even for an unknown task id.
         */
        public ActiveTask {
            requiredCount = requiredCount > 0 ? requiredCount : -1;
            int maxProgress = GuildTaskDefinitions.get(taskId)
                    .map(GuildTaskDefinitions.GuildTaskDefinition::requiredKills)
                    .orElse(Integer.MAX_VALUE);
            if (requiredCount > 0) {
                maxProgress = requiredCount;
            }
            taskProgress = Mth.clamp(taskProgress, 0, maxProgress);
            taskStartedAt = Math.max(-1L, taskStartedAt);
            taskTimeLimitTicks = Math.max(0, taskTimeLimitTicks);
            taskStartedAtMillis = Math.max(-1L, taskStartedAtMillis);
            taskTimeLimitMillis = Math.max(0L, taskTimeLimitMillis);
            partyLeaderId = partyLeaderId == null ? Optional.empty() : partyLeaderId;
            targetX = targetX == null ? Optional.empty() : targetX;
            targetZ = targetZ == null ? Optional.empty() : targetZ;
            trackedEntityId = trackedEntityId == null ? Optional.empty() : trackedEntityId;
        }

        public static ActiveTask create(ResourceLocation taskId, long gameTime, int timeLimitTicks) {
            // Shorter overloads default to no party leader, no target position and required count
            // -1.
            return create(taskId, gameTime, timeLimitTicks, Optional.empty());
        }

        public static ActiveTask create(ResourceLocation taskId, long gameTime, int timeLimitTicks, Optional<UUID> partyLeaderId) {
            return create(taskId, gameTime, timeLimitTicks, partyLeaderId, Optional.empty());
        }

        public static ActiveTask create(ResourceLocation taskId, long gameTime, int timeLimitTicks, Optional<UUID> partyLeaderId, Optional<BlockPos> targetPos) {
            return create(taskId, gameTime, timeLimitTicks, partyLeaderId, targetPos, -1);
        }

        public static ActiveTask create(ResourceLocation taskId, long gameTime, int timeLimitTicks, Optional<UUID> partyLeaderId, Optional<BlockPos> targetPos, int requiredCount) {
            // The start tick is floored at 0, so a created task always has a start and can expire
            // once a limit applies. The millisecond fields start unset, only X and Z of the target
            // are kept, and the task starts untracked and not spawned.
            return new ActiveTask(taskId, 0, Math.max(0, gameTime), Math.max(0, timeLimitTicks), -1L, 0L, partyLeaderId, targetPos.map(Vec3i::getX), targetPos.map(Vec3i::getZ), Optional.empty(), requiredCount, false);
        }

        public int requiredCountOrDefault(int fallback) {
            // Example: requiredCount -1 with fallback 5 gives 5; requiredCount 3 gives 3.
            return requiredCount > 0 ? requiredCount : fallback;
        }

        /**
         * Checks run in order: expiry, then whether the definition is a kill task, then the
         * party-only rule (partyOnly and not partyReady, since && binds before ||). After that
         * come the spawn-target rule, the progress cap and the definition's own kill test. A kill
         * that passes them all adds exactly one.
         */
        private ActiveTask addKillFor(ResourceLocation entityType, Optional<UUID> killedEntityId, ServerLevel level, BlockPos killPos, boolean partyReady, long currentGameTime, int fallbackTimeLimitTicks) {
            if (isExpired(currentGameTime, fallbackTimeLimitTicks)) {
                return this;
            }
            Optional<GuildTaskDefinitions.GuildTaskDefinition> task = GuildTaskDefinitions.get(taskId);
            if (task.isEmpty() || !task.get().isKillTask() || task.get().partyOnly() && !partyReady) {
                return this;
            }
            int requiredKills = requiredCountOrDefault(task.get().requiredKills());
            if (!countsSpawnTargetKill(task.get(), killedEntityId, killPos) || taskProgress >= requiredKills || !task.get().countsKill(entityType, level, killPos)) {
                return this;
            }
            return new ActiveTask(taskId, taskProgress + 1, taskStartedAt, taskTimeLimitTicks, taskStartedAtMillis, taskTimeLimitMillis, partyLeaderId, targetX, targetZ, trackedEntityId, requiredCount, targetSpawned);
        }

        /**
         * Kills for ordinary tasks always count here. Multi-spawn targets need the spawned flag
         * and a kill within max(192, trigger distance + 128) blocks; for example, a trigger of 32
         * gives 192 and 100 gives 228. Single-target tasks need the killed entity's id to equal
         * the tracked one, so a missing id on either side never counts.
         */
        private boolean countsSpawnTargetKill(GuildTaskDefinitions.GuildTaskDefinition task, Optional<UUID> killedEntityId, BlockPos killPos) {
            if (!task.isSpawnTargetTask()) {
                return true;
            }
            if (task.isMultiSpawnTargetTask()) {
                return targetSpawned && isNearTarget(killPos, Math.max(192, task.spawnTriggerDistance() + 128));
            }
            return trackedEntityId
                    .filter(id -> killedEntityId != null && killedEntityId.filter(id::equals).isPresent())
                    .isPresent();
        }

        /**
         * Measures horizontal distance only, from the kill block to the centre of the target
         * column. Example: target X 10, kill at X 200 on the same Z gives dx 189.5, inside 192.
         */
        private boolean isNearTarget(BlockPos pos, int distance) {
            if (pos == null || targetX.isEmpty() || targetZ.isEmpty()) {
                return false;
            }
            double dx = pos.getX() - (targetX.get() + 0.5D);
            double dz = pos.getZ() - (targetZ.get() + 0.5D);
            // Casting before squaring keeps large radii from overflowing int.
            return dx * dx + dz * dz <= (double) distance * distance;
        }

        /**
         * this.partyLeaderId is the task's own leader. A task without a leader never counts party
         * kills, and a matching one goes through the full addKillFor checks.
         */
        private ActiveTask addPartyKillFor(ResourceLocation entityType, Optional<UUID> killedEntityId, UUID partyLeaderId, ServerLevel level, BlockPos killPos, boolean partyReady, long currentGameTime, int fallbackTimeLimitTicks) {
            if (this.partyLeaderId.filter(partyLeaderId::equals).isEmpty()) {
                return this;
            }
            return addKillFor(entityType, killedEntityId, level, killPos, partyReady, currentGameTime, fallbackTimeLimitTicks);
        }

        private ActiveTask withTracking(BlockPos targetPos, Optional<UUID> trackedEntityId) {
            // A null position or null tracked id keeps the current value; Optional.empty() for the
            // id clears it.
            return new ActiveTask(taskId, taskProgress, taskStartedAt, taskTimeLimitTicks, taskStartedAtMillis, taskTimeLimitMillis, partyLeaderId, targetPos == null ? targetX : Optional.of(targetPos.getX()), targetPos == null ? targetZ : Optional.of(targetPos.getZ()), trackedEntityId == null ? this.trackedEntityId : trackedEntityId, requiredCount, targetSpawned);
        }

        private ActiveTask withTargetSpawned(BlockPos targetPos, boolean targetSpawned) {
            // A null position keeps the stored target; the tracked entity and other fields are
            // copied unchanged.
            return new ActiveTask(taskId, taskProgress, taskStartedAt, taskTimeLimitTicks, taskStartedAtMillis, taskTimeLimitMillis, partyLeaderId, targetPos == null ? targetX : Optional.of(targetPos.getX()), targetPos == null ? targetZ : Optional.of(targetPos.getZ()), trackedEntityId, requiredCount, targetSpawned);
        }

        /**
         * A visit completes in one step: unless expired, progress jumps straight to the required
         * count. Example: required 1 and progress 0 become progress 1.
         */
        private ActiveTask markVisitStructureComplete(long currentGameTime, int fallbackTimeLimitTicks) {
            if (isExpired(currentGameTime, fallbackTimeLimitTicks)) {
                return this;
            }
            Optional<GuildTaskDefinitions.GuildTaskDefinition> task = GuildTaskDefinitions.get(taskId)
                    .filter(GuildTaskDefinitions.GuildTaskDefinition::isVisitStructureTask);
            if (task.isEmpty()) {
                return this;
            }

            // Uses the definition's requiredCount, not requiredKills, when no positive override is
            // set.
            int required = requiredCountOrDefault(task.get().requiredCount());
            if (taskProgress >= required) {
                return this;
            }
            return new ActiveTask(taskId, required, taskStartedAt, taskTimeLimitTicks, taskStartedAtMillis, taskTimeLimitMillis, partyLeaderId, targetX, targetZ, trackedEntityId, requiredCount, targetSpawned);
        }

        /**
         * The task's own positive limit wins over the fallback. An unset start (-1) or a zero
         * effective limit never expires. The comparison is strict: with start 1000 and limit 600,
         * tick 1600 is still live and 1601 is expired.
         */
        private boolean isExpired(long currentGameTime, int fallbackTimeLimitTicks) {
            int effectiveLimitTicks = taskTimeLimitTicks > 0 ? taskTimeLimitTicks : fallbackTimeLimitTicks;
            return effectiveLimitTicks > 0 && taskStartedAt >= 0 && currentGameTime - taskStartedAt > effectiveLimitTicks;
        }

        private long remainingTicks(long currentGameTime, int fallbackTimeLimitTicks) {
            // Uses the same effective-limit rule as isExpired, so the countdown matches the expiry
            // check.
            int effectiveLimitTicks = taskTimeLimitTicks > 0 ? taskTimeLimitTicks : fallbackTimeLimitTicks;
            return GuildTaskTime.remainingTicks(currentGameTime, taskStartedAt, effectiveLimitTicks);
        }
    }
}
