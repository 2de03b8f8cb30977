/*
 * Runs dwarf fetch tasks on the server: each dwarf carries an offer attachment, each player
 * carries an active-task attachment, and the methods here move both through offer, reservation,
 * completion, expiry and cooldown. Interaction events and dialogue actions (accept, submit, claim
 * map, stop) check distance and reputation, then either refuse or send a dialogue payload to the
 * client. Static maps shared by every player pair one player with one dwarf for the dialogue lock,
 * index the dwarfs whose offers are on cooldown, and hold reservations to release when an unloaded
 * dwarf loads again. The per-player tick and tickTaskOffers drive expiry and cooldown rerolls.
 * These maps live only in memory, so onEntityJoinLevel has to run as dwarfs load to rebuild the
 * cooldown index and apply any pending release.
 */
package com.elnovan.data;

import com.elnovan.compat.GuildCompatHooks;
import com.elnovan.config.GuildConfig;
import com.elnovan.network.OpenDwarfTaskDialoguePayload;
import com.elnovan.registry.GuildAttachments;
import com.elnovan.registry.GuildItems;

import io.github.manasmods.tensura.entity.human.DwarfEntity;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.tslat.smartbrainlib.util.BrainUtils;

public final class DwarfTaskService {
    /**
     * Compared with distanceToSqr, so this is a radius of 8 blocks: a player 7 blocks away gives
     * 49 and passes, one 9 blocks away gives 81 and fails.
     */
    private static final int INTERACTION_DISTANCE_SQR = 64;
    /**
     * Translation keys for the refusal message; sendNegativeReputationRefusal picks one uniformly
     * at random each time.
     */
    private static final List<String> NEGATIVE_REPUTATION_REFUSALS = List.of(
            "dialogue.elnovan.dwarf_task.refuse.1",
            "dialogue.elnovan.dwarf_task.refuse.2",
            "dialogue.elnovan.dwarf_task.refuse.3",
            "dialogue.elnovan.dwarf_task.refuse.4",
            "dialogue.elnovan.dwarf_task.refuse.5",
            "dialogue.elnovan.dwarf_task.refuse.6",
            "dialogue.elnovan.dwarf_task.refuse.7",
            "dialogue.elnovan.dwarf_task.refuse.8",
            "dialogue.elnovan.dwarf_task.refuse.9",
            "dialogue.elnovan.dwarf_task.refuse.10",
            "dialogue.elnovan.dwarf_task.refuse.11",
            "dialogue.elnovan.dwarf_task.refuse.12",
            "dialogue.elnovan.dwarf_task.refuse.13",
            "dialogue.elnovan.dwarf_task.refuse.14",
            "dialogue.elnovan.dwarf_task.refuse.15",
            "dialogue.elnovan.dwarf_task.refuse.16",
            "dialogue.elnovan.dwarf_task.refuse.17",
            "dialogue.elnovan.dwarf_task.refuse.18"
    );
    /**
     * Extra rules from other code that mark a dwarf as a task giver. A dwarf matching any of them
     * gets the HIPOKUTE_FLOWER_TASK fallback offer in offeredTask. Because the list is
     * copy-on-write, offeredTask can iterate it while predicates are being added or removed.
     */
    private static final CopyOnWriteArrayList<Predicate<DwarfEntity>> TASK_DWARF_PREDICATES = new CopyOnWriteArrayList<>();
    /**
     * Player UUID to the dwarf it holds the dialogue lock on. DWARF_DIALOGUE_PLAYERS is the
     * reverse mapping. tickDialogueLock treats a disagreement between the two maps as the lock
     * having passed to another player.
     */
    private static final Map<UUID, UUID> PLAYER_DIALOGUE_DWARFS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> DWARF_DIALOGUE_PLAYERS = new ConcurrentHashMap<>();
    /**
     * Dwarf UUID to the task its offer is cooling down from. tickTaskOffers visits only dwarfs in
     * this index, so a cooldown offer that is not indexed is not rerolled until the dwarf joins a
     * level again.
     */
    private static final Map<UUID, ResourceLocation> COOLDOWN_DWARFS = new ConcurrentHashMap<>();
    // Dwarfs whose reserving player lost the task while the dwarf was not loaded, by the player.
    private static final Map<UUID, UUID> RELEASED_RESERVATIONS = new ConcurrentHashMap<>();

    private DwarfTaskService() {
    }

    /**
     * The returned handle removes the predicate by equality. If the same predicate is registered
     * twice, there are two entries, and each handle call removes one of them.
     */
    public static Runnable registerTaskDwarfPredicate(Predicate<DwarfEntity> predicate) {
        Predicate<DwarfEntity> checkedPredicate = Objects.requireNonNull(predicate, "predicate");
        TASK_DWARF_PREDICATES.add(checkedPredicate);
        return () -> TASK_DWARF_PREDICATES.remove(checkedPredicate);
    }

    public static List<ResourceLocation> availableDwarfTaskIds() {
        return DwarfTaskDefinitions.availableTaskIds();
    }

    public static boolean isKnownDwarfTask(ResourceLocation taskId) {
        return DwarfTaskDefinitions.contains(taskId);
    }

    /**
     * Replaces whatever offer the dwarf had, including a reservation or a cooldown, with a fresh
     * unreserved offer whose amount is rolled from the definition. It drops the dwarf from the
     * cooldown index because it no longer holds a cooldown. Returns false for a baby, removed or
     * dying dwarf, or for an unknown task id. A player's active task on this dwarf is left
     * untouched.
     */
    public static boolean assignTaskOffer(DwarfEntity dwarf, ResourceLocation taskId) {
        Optional<DwarfTaskDefinitions.DwarfTaskDefinition> definition = DwarfTaskDefinitions.get(taskId);
        if (!isValidDwarf(dwarf) || definition.isEmpty()) {
            return false;
        }

        dwarf.setData(GuildAttachments.DWARF_TASK_OFFER, DwarfTaskOfferData.assigned(
                taskId,
                definition.get().rollRequiredCount(dwarf.getRandom())
        ));
        dwarf.syncData(GuildAttachments.DWARF_TASK_OFFER);
        COOLDOWN_DWARFS.remove(dwarf.getUUID());
        return true;
    }

    /**
     * Only null is rejected here; unlike assignTaskOffer, this also works on baby or dying dwarfs.
     * Once the attachment is removed, offeredTask may derive a profession or predicate fallback
     * offer for the dwarf again.
     */
    public static boolean clearTaskOffer(DwarfEntity dwarf) {
        if (dwarf == null) {
            return false;
        }

        dwarf.removeData(GuildAttachments.DWARF_TASK_OFFER);
        dwarf.syncData(GuildAttachments.DWARF_TASK_OFFER);
        COOLDOWN_DWARFS.remove(dwarf.getUUID());
        return true;
    }

    /**
     * Server side only. This re-indexes the dwarf's stored cooldown, because the index does not
     * survive unloading or a restart.
     */
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof DwarfEntity dwarf)) {
            return;
        }

        indexCooldownOffer(dwarf);
        // A reservation whose task was dropped while the dwarf was unloaded is released now.
        UUID releasedBy = RELEASED_RESERVATIONS.remove(dwarf.getUUID());
        DwarfTaskOfferData offer = dwarf.getData(GuildAttachments.DWARF_TASK_OFFER);
        // The release applies only while the dwarf is still reserved by the same player who lost
        // the task. The offer is rebuilt with the same task and amount but no reserver, which
        // makes it visible to everyone again.
        if (releasedBy != null && offer.reservedBy().filter(releasedBy::equals).isPresent()) {
            dwarf.setData(GuildAttachments.DWARF_TASK_OFFER, DwarfTaskOfferData.assigned(offer.taskId().orElseThrow(), offer.amount()));
            dwarf.syncData(GuildAttachments.DWARF_TASK_OFFER);
        }
    }

    /**
     * Uses a non-materializing lookup, so the call never writes data. It ignores reservations and
     * reputation, so it says only that the dwarf has some offer.
     */
    public static boolean isPotentialTaskDwarf(DwarfEntity dwarf) {
        return offeredTask(dwarf, false).isPresent();
    }

    /**
     * Checks run in order of precedence. With no active task, a pending guild map reward wins.
     * With an active task, only that task's dwarf is marked, so other dwarfs show nothing.
     * Negative reputation hides open offers but not an active task or a reward.
     */
    public static boolean shouldShowMarker(Player player, DwarfEntity dwarf) {
        if (player == null || !isValidDwarf(dwarf)) {
            return false;
        }

        DwarfTaskData data = player.getData(GuildAttachments.DWARF_TASK);

        if (!data.hasActiveTask() && hasPendingGuildMapReward(player, dwarf)) {
            return true;
        }

        if (data.hasActiveTask()) {
            return data.dwarfId().filter(dwarf.getUUID()::equals).isPresent();
        }

        if (hasNegativeDwarfReputation(player)) {
            return false;
        }

        return visibleTaskOffer(player, dwarf).isPresent();
    }

    /**
     * Both hands fire this event on a click, so handling only the main hand stops the dialogue
     * from opening twice.
     */
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        if (!(event.getTarget() instanceof DwarfEntity dwarf) || !isWithinInteractionDistance(event.getEntity(), dwarf)) {
            return;
        }

        Player player = event.getEntity();
        DwarfTaskData data = player.getData(GuildAttachments.DWARF_TASK);
        boolean hasPendingGuildMapReward = !data.hasActiveTask() && hasPendingGuildMapReward(player, dwarf);
        boolean hasThisTask = data.hasActiveTask() && data.dwarfId().filter(dwarf.getUUID()::equals).isPresent();
        boolean hasVisibleOffer = visibleTaskOffer(player, dwarf).isPresent();
        // This is true only together with hasVisibleOffer, so it never widens shouldHandle; it
        // only selects the refusal branch. For example, a player at reputation -5 with no task
        // gets a refusal from a dwarf with an open offer, while a dwarf without an offer passes
        // the click through untouched.
        boolean negativeReputation = hasVisibleOffer && hasNegativeDwarfReputation(player);
        boolean shouldHandle = hasPendingGuildMapReward || hasThisTask || hasVisibleOffer || negativeReputation;

        if (!shouldHandle) {
            return;
        }

        // The event is cancelled on both sides so the dwarf's own interaction does not also run.
        // sidedSuccess reports success on the client and consume on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getEntity().level().isClientSide()));

        // Only the server opens dialogues. On the client the cancellation alone is applied.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            if (hasPendingGuildMapReward) {
                openGuildMapRewardDialogue(serverPlayer, dwarf);
                return;
            }

            if (negativeReputation && !hasThisTask) {
                sendNegativeReputationRefusal(serverPlayer);
                return;
            }

            openDialogue(serverPlayer, dwarf);
        }
    }

    /**
     * Reputation is checked first so the player sees a refusal. The offer is looked up with
     * materialize set, so a derived fallback offer is stored before it is reserved. An offer
     * reserved by another player fails silently.
     */
    public static boolean acceptTask(ServerPlayer player, int entityId) {
        if (hasNegativeDwarfReputation(player)) {
            sendNegativeReputationRefusal(player);
            return false;
        }

        Entity entity = player.level().getEntity(entityId);
        Optional<DwarfTaskOfferData> offer = entity instanceof DwarfEntity dwarf
                ? offeredTask(dwarf, true)
                : Optional.empty();
        Optional<ResourceLocation> taskId = offer.flatMap(DwarfTaskOfferData::taskId);
        Optional<DwarfTaskDefinitions.DwarfTaskDefinition> definition = taskId.flatMap(DwarfTaskDefinitions::get);
        if (offer.flatMap(DwarfTaskOfferData::reservedBy).filter(reservedBy -> !reservedBy.equals(player.getUUID())).isPresent()) {
            return false;
        }

        // The distance and active-task checks come after the offer lookup. A failed accept can
        // therefore still have stored a materialized offer on the dwarf.
        if (!(entity instanceof DwarfEntity dwarf)
                || !isWithinInteractionDistance(player, dwarf)
                || player.getData(GuildAttachments.DWARF_TASK).hasActiveTask()
                || taskId.isEmpty()
                || definition.isEmpty()) {
            return false;
        }

        // Takes the amount rolled into the offer and falls back to the definition's count when the
        // offer holds none. The dialogue shown from a materialized offer and the accepted task
        // therefore agree.
        int requiredCount = offer
                .map(value -> value.amountOrDefault(definition.get().requiredCount()))
                .orElseGet(definition.get()::requiredCount);
        // The start time comes from the player's level game time, which clearIfExpired later
        // compares against.
        player.setData(GuildAttachments.DWARF_TASK, DwarfTaskData.active(
                taskId.get(),
                dwarf.getUUID(),
                player.serverLevel().getGameTime(),
                requiredCount
        ));
        // Reserving the offer for this player hides it from all others through isVisibleToPlayer
        // until the task ends.
        dwarf.setData(GuildAttachments.DWARF_TASK_OFFER, DwarfTaskOfferData.assigned(
                taskId.get(),
                requiredCount,
                player.getUUID()
        ));
        dwarf.syncData(GuildAttachments.DWARF_TASK_OFFER);
        syncToPlayer(player);
        player.displayClientMessage(Component.translatable("screen.elnovan.dwarf_task.accepted"), true);
        return true;
    }

    /**
     * The steps run in order: validate, check expiry (which itself penalizes and clears), check
     * items, then consume, reward, start the cooldown, clear the task and record progress. The
     * cooldown replaces the dwarf's reserved offer.
     */
    public static boolean submitTask(ServerPlayer player, int entityId) {
        DwarfTaskData data = player.getData(GuildAttachments.DWARF_TASK);
        Optional<DwarfTaskDefinitions.DwarfTaskDefinition> definition = data.taskId().flatMap(DwarfTaskDefinitions::get);
        Entity entity = player.level().getEntity(entityId);

        if (!(entity instanceof DwarfEntity dwarf)
                || !isWithinInteractionDistance(player, dwarf)
                || !isAssignedDwarf(data, dwarf)
                || definition.isEmpty()) {
            return false;
        }

        // A task found expired at submission is penalized and cleared even if the player holds
        // every item.
        if (clearIfExpired(player, data, definition.get())) {
            return false;
        }

        int requiredCount = data.requiredCountOrDefault(definition.get().requiredCount());
        // When items are short, the dialogue reopens in ACTIVE mode with the held and required
        // counts instead of failing silently.
        if (!hasRequiredItems(player, definition.get(), requiredCount)) {
            openDialogue(player, dwarf);
            return false;
        }

        // The penalty is computed once and shared by the item, experience and coin rewards.
        GuildTaskRewardPenalty rewardPenalty = GuildTaskRewardPenalty.forPlayer(player);
        consumeRequiredItems(player, definition.get(), requiredCount);
        giveRewards(player, definition.get(), rewardPenalty);
        GuildReputationShopService.awardDwarfTaskCoins(player, rewardPenalty);
        // This replaces the reservation on the dwarf; otherwise the dwarf would keep an offer
        // reserved for this player after the task was cleared.
        data.taskId().ifPresent(taskId -> beginOfferCooldown(dwarf, taskId, player.serverLevel().getGameTime()));
        clearTask(player);
        player.displayClientMessage(Component.translatable("screen.elnovan.dwarf_task.completed"), true);
        GuildAdvancementService.grantCraftsmansRequest(player);
        GuildCompatHooks.onDwarfTaskCompleted(player);
        // The map dialogue opens only on the completion that first creates a pending reward.
        if (recordDwarfTaskCompletion(player, dwarf)) {
            openGuildMapRewardDialogue(player, dwarf);
        }
        return true;
    }

    /**
     * Picks a dialogue mode: OFFER when the player has no task, READY when an active task's items
     * are all held, and ACTIVE otherwise. For example, a task needing 5 with 3 held sends ACTIVE
     * with heldCount 3 and requiredCount 5.
     */
    public static void openDialogue(ServerPlayer player, DwarfEntity dwarf) {
        if (!isWithinInteractionDistance(player, dwarf)) {
            return;
        }

        DwarfTaskData data = player.getData(GuildAttachments.DWARF_TASK);
        if (!data.hasActiveTask() && hasPendingGuildMapReward(player, dwarf)) {
            openGuildMapRewardDialogue(player, dwarf);
            return;
        }

        if (!data.hasActiveTask() && hasNegativeDwarfReputation(player)) {
            sendNegativeReputationRefusal(player);
            return;
        }

        // tick can clear an expired task or one whose dwarf was lost, so the data is read again
        // before the mode is chosen.
        tick(player);
        data = player.getData(GuildAttachments.DWARF_TASK);
        // The offer is materialized here because createOffer rolls a new amount on every call.
        // Storing it makes the count shown now the count that acceptTask reads later.
        Optional<DwarfTaskOfferData> offer = data.hasActiveTask()
                ? Optional.empty()
                : visibleTaskOffer(player, dwarf, true);
        Optional<ResourceLocation> offerTaskId = offer.flatMap(DwarfTaskOfferData::taskId);
        Optional<DwarfTaskDefinitions.DwarfTaskDefinition> definition = data.hasActiveTask()
                ? data.taskId().flatMap(DwarfTaskDefinitions::get)
                : offerTaskId.flatMap(DwarfTaskDefinitions::get);
        // A player whose task belongs to another dwarf gets no dialogue from this one.
        if (data.hasActiveTask() && !isAssignedDwarf(data, dwarf)) {
            return;
        }
        if ((!data.hasActiveTask() && offerTaskId.isEmpty()) || definition.isEmpty()) {
            return;
        }

        DwarfTaskDefinitions.DwarfTaskDefinition task = definition.get();
        int requiredCount = data.hasActiveTask()
                ? data.requiredCountOrDefault(task.requiredCount())
                : offer.map(value -> value.amountOrDefault(task.requiredCount())).orElseGet(task::requiredCount);
        int heldCount = countRequiredItems(player, task);
        // An offer shows the full time limit; an active task shows the ticks left from its start
        // time.
        long remainingTicks = data.hasActiveTask()
                ? data.remainingTicks(player.serverLevel().getGameTime(), task.timeLimitTicks())
                : task.timeLimitTicks();
        OpenDwarfTaskDialoguePayload.Mode mode = data.hasActiveTask()
                ? hasRequiredItems(player, task, requiredCount)
                ? OpenDwarfTaskDialoguePayload.Mode.READY
                : OpenDwarfTaskDialoguePayload.Mode.ACTIVE
                : OpenDwarfTaskDialoguePayload.Mode.OFFER;

        // The lock starts before the packet so the dwarf halts and faces the player while the
        // screen opens.
        startDialogueLock(player, dwarf);
        PacketDistributor.sendToPlayer(player, new OpenDwarfTaskDialoguePayload(
                dwarf.getId(),
                mode,
                dwarf.getName().getString(),
                task.dialogue().offer(),
                task.dialogue().active(),
                task.dialogue().ready(),
                heldCount,
                requiredCount,
                remainingTicks
        ));
    }

    /**
     * Progress is marked claimed and synced before the map is handed out. If the inventory is
     * full, the map is dropped at the player's feet.
     */
    public static boolean claimGuildMapReward(ServerPlayer player, int entityId) {
        Entity entity = player.level().getEntity(entityId);
        if (!(entity instanceof DwarfEntity dwarf)
                || !isWithinInteractionDistance(player, dwarf)
                || !hasPendingGuildMapReward(player, dwarf)) {
            return false;
        }

        player.setData(
                GuildAttachments.DWARF_TASK_PROGRESS,
                player.getData(GuildAttachments.DWARF_TASK_PROGRESS).claimGuildMapReward()
        );
        syncDwarfTaskProgress(player);

        ItemStack stack = new ItemStack(GuildItems.ADVENTURER_GUILD_MAP.get());
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }

        player.displayClientMessage(Component.translatable("screen.elnovan.dwarf_task.guild_map_received"), true);
        return true;
    }

    /**
     * This does no distance or side check. It only ends a lock that this player actually holds on
     * that dwarf.
     */
    public static void stopDialogue(Player player, int entityId) {
        if (player == null) {
            return;
        }

        Entity entity = player.level().getEntity(entityId);
        if (entity instanceof DwarfEntity dwarf) {
            stopDialogueLock(player.getUUID(), dwarf);
        }
    }

    /**
     * Runs each tick for a player in dialogue. If the dwarf cannot be found, both entries are
     * dropped. If the reverse entry names another player, only this player's side is dropped.
     * Death, a level change, an invalid dwarf or too much distance ends the lock. Otherwise the
     * lock is reapplied so the dwarf's AI cannot resume walking.
     */
    public static void tickDialogueLock(ServerPlayer player) {
        UUID playerId = player.getUUID();
        UUID dwarfId = PLAYER_DIALOGUE_DWARFS.get(playerId);
        if (dwarfId == null) {
            return;
        }

        Optional<Entity> entity = findEntity(player.server, dwarfId);
        if (entity.isEmpty() || !(entity.get() instanceof DwarfEntity dwarf)) {
            PLAYER_DIALOGUE_DWARFS.remove(playerId);
            // Removes the entry only if it still maps to this player, so another player's newer
            // lock on the dwarf survives.
            DWARF_DIALOGUE_PLAYERS.remove(dwarfId, playerId);
            return;
        }

        if (!Objects.equals(DWARF_DIALOGUE_PLAYERS.get(dwarfId), playerId)) {
            PLAYER_DIALOGUE_DWARFS.remove(playerId, dwarfId);
            return;
        }

        if (!player.isAlive() || dwarf.level() != player.level() || !isValidDwarf(dwarf) || !isWithinInteractionDistance(player, dwarf)) {
            stopDialogueLock(playerId, dwarf);
            return;
        }

        applyDialogueLock(player, dwarf);
    }

    /**
     * Expiry is checked before the dwarf lookup, so an expired task gets the expiration penalty
     * rather than the dwarf-lost message.
     */
    public static void tick(ServerPlayer player) {
        DwarfTaskData data = player.getData(GuildAttachments.DWARF_TASK);
        if (!data.hasActiveTask()) {
            return;
        }

        Optional<DwarfTaskDefinitions.DwarfTaskDefinition> definition = data.taskId().flatMap(DwarfTaskDefinitions::get);
        if (definition.isEmpty() || clearIfExpired(player, data, definition.get())) {
            return;
        }

        // A task whose dwarf is not found in any loaded level is cleared. An unloaded chunk
        // therefore counts as losing the dwarf, whose reservation is released when it loads again.
        data.dwarfId()
                .flatMap(id -> findEntity(player.server, id))
                .filter(entity -> entity instanceof DwarfEntity)
                .ifPresentOrElse(entity -> {
                    // A dwarf that is found but invalid ends the task without releasing the
                    // reservation or starting a cooldown.
                    if (!isValidDwarf((DwarfEntity) entity)) {
                        clearTask(player);
                        player.displayClientMessage(Component.translatable("screen.elnovan.dwarf_task.dwarf_lost"), true);
                    }
                }, () -> {
                    // Recorded so that onEntityJoinLevel frees the offer when the dwarf loads
                    // again.
                    data.dwarfId().ifPresent(id -> RELEASED_RESERVATIONS.put(id, player.getUUID()));
                    clearTask(player);
                    player.displayClientMessage(Component.translatable("screen.elnovan.dwarf_task.dwarf_lost"), true);
                });
    }

    /**
     * All indexed cooldowns are timed against overworld game time. An entry leaves the index when
     * tickIndexedTaskOffer returns true.
     */
    public static void tickTaskOffers(MinecraftServer server) {
        if (server == null) {
            return;
        }

        long currentGameTime = server.overworld().getGameTime();
        COOLDOWN_DWARFS.keySet().removeIf(dwarfId -> tickIndexedTaskOffer(server, dwarfId, currentGameTime));
    }

    /**
     * Drops the lock pairing without clearing the dwarf's AI memories. It ends the task for every
     * online player tied to this dwarf. Offline players keep their data until their own tick fails
     * to find the dwarf.
     */
    public static void handleDwarfDeath(DwarfEntity dwarf, MinecraftServer server) {
        UUID dwarfId = dwarf.getUUID();
        UUID playerId = DWARF_DIALOGUE_PLAYERS.remove(dwarfId);
        if (playerId != null) {
            PLAYER_DIALOGUE_DWARFS.remove(playerId, dwarfId);
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            DwarfTaskData data = player.getData(GuildAttachments.DWARF_TASK);
            if (data.dwarfId().filter(dwarfId::equals).isEmpty()) {
                continue;
            }

            clearTask(player);
            player.displayClientMessage(Component.translatable("screen.elnovan.dwarf_task.dwarf_lost"), true);
        }
    }

    public static void syncToPlayer(ServerPlayer player) {
        player.syncData(GuildAttachments.DWARF_TASK);
    }

    /**
     * Returns true only on the change from no pending reward to a pending reward for this dwarf. A
     * completion while a reward is already pending does not reopen the map dialogue.
     */
    private static boolean recordDwarfTaskCompletion(ServerPlayer player, DwarfEntity dwarf) {
        DwarfTaskProgressData previous = player.getData(GuildAttachments.DWARF_TASK_PROGRESS);
        DwarfTaskProgressData updated = previous.recordCompletedTask(
                dwarf.getUUID(),
                GuildConfig.dwarfTasksForGuildMap()
        );
        player.setData(GuildAttachments.DWARF_TASK_PROGRESS, updated);
        syncDwarfTaskProgress(player);
        return previous.pendingGuildMapDwarfId().isEmpty()
                && updated.hasPendingGuildMapRewardFor(dwarf.getUUID());
    }

    /**
     * The check is repeated because callers reach this from different states. In this mode the
     * payload uses only the first dialogue key, so the other strings are empty and the counts are
     * zero.
     */
    private static void openGuildMapRewardDialogue(ServerPlayer player, DwarfEntity dwarf) {
        if (!isWithinInteractionDistance(player, dwarf) || !hasPendingGuildMapReward(player, dwarf)) {
            return;
        }

        startDialogueLock(player, dwarf);
        PacketDistributor.sendToPlayer(player, new OpenDwarfTaskDialoguePayload(
                dwarf.getId(),
                OpenDwarfTaskDialoguePayload.Mode.GUILD_MAP_REWARD,
                dwarf.getName().getString(),
                "dialogue.elnovan.dwarf_task.guild_map_reward",
                "",
                "",
                0,
                0,
                0L
        ));
    }

    private static void syncDwarfTaskProgress(ServerPlayer player) {
        player.syncData(GuildAttachments.DWARF_TASK_PROGRESS);
    }

    private static boolean hasPendingGuildMapReward(Player player, DwarfEntity dwarf) {
        return player != null
                && isValidDwarf(dwarf)
                && player.getData(GuildAttachments.DWARF_TASK_PROGRESS)
                .hasPendingGuildMapRewardFor(dwarf.getUUID());
    }

    private static boolean canInteract(Player player, DwarfEntity dwarf) {
        return player != null
                && isWithinInteractionDistance(player, dwarf)
                && shouldShowMarker(player, dwarf);
    }

    /**
     * Only one player holds a dwarf at a time. A new player takes the lock, and the previous
     * player's forward entry is removed only if it still points to this dwarf.
     */
    private static void startDialogueLock(ServerPlayer player, DwarfEntity dwarf) {
        UUID playerId = player.getUUID();
        UUID dwarfId = dwarf.getUUID();
        UUID previousPlayer = DWARF_DIALOGUE_PLAYERS.put(dwarfId, playerId);
        if (previousPlayer != null && !previousPlayer.equals(playerId)) {
            PLAYER_DIALOGUE_DWARFS.remove(previousPlayer, dwarfId);
        }
        PLAYER_DIALOGUE_DWARFS.put(playerId, dwarfId);
        applyDialogueLock(player, dwarf);
    }

    /**
     * AI memories are cleared only when the reverse entry also matched this player; otherwise
     * another player's lock is left alone.
     */
    private static void stopDialogueLock(UUID playerId, DwarfEntity dwarf) {
        UUID dwarfId = dwarf.getUUID();
        if (!Objects.equals(PLAYER_DIALOGUE_DWARFS.get(playerId), dwarfId)) {
            return;
        }

        PLAYER_DIALOGUE_DWARFS.remove(playerId, dwarfId);
        if (DWARF_DIALOGUE_PLAYERS.remove(dwarfId, playerId)) {
            clearDialogueLock(dwarf);
        }
    }

    /**
     * Stopping navigation and clearing the walk-target memories keeps the brain from planning a
     * new path. The look target and look control turn the head, at most 30 degrees per call.
     * Copying the head yaw into the body and its previous-tick value snaps the body round without
     * an interpolated swing.
     */
    private static void applyDialogueLock(Player player, DwarfEntity dwarf) {
        dwarf.getNavigation().stop();
        BrainUtils.clearMemory(dwarf, MemoryModuleType.WALK_TARGET);
        BrainUtils.clearMemory(dwarf, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        BrainUtils.setMemory(dwarf, MemoryModuleType.LOOK_TARGET, new EntityTracker(player, true));
        dwarf.getLookControl().setLookAt(player, 30.0F, 30.0F);
        dwarf.lookAt(player, 30.0F, 30.0F);
        dwarf.setYRot(dwarf.yHeadRot);
        dwarf.yBodyRot = dwarf.getYRot();
        dwarf.yBodyRotO = dwarf.yBodyRot;
    }

    /**
     * The look target is cleared here as well, so the dwarf no longer tracks the player after the
     * dialogue ends.
     */
    private static void clearDialogueLock(DwarfEntity dwarf) {
        BrainUtils.clearMemory(dwarf, MemoryModuleType.WALK_TARGET);
        BrainUtils.clearMemory(dwarf, MemoryModuleType.LOOK_TARGET);
        BrainUtils.clearMemory(dwarf, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        dwarf.getNavigation().stop();
    }

    /**
     * Returns true when the task had expired and has been penalized and cleared; callers then
     * stop.
     */
    private static boolean clearIfExpired(ServerPlayer player, DwarfTaskData data, DwarfTaskDefinitions.DwarfTaskDefinition task) {
        long currentGameTime = player.serverLevel().getGameTime();
        if (!data.isExpired(currentGameTime, task.timeLimitTicks())) {
            return false;
        }

        applyExpirationPenalty(player, task);
        releaseExpiredTask(player, data, currentGameTime);
        return true;
    }

    /**
     * The penalty is twice the reputation reward, so a reward of 3 costs 6. A task with no
     * positive reward costs nothing.
     */
    private static void applyExpirationPenalty(ServerPlayer player, DwarfTaskDefinitions.DwarfTaskDefinition task) {
        int reputationReward = task.dwarfReputationReward();
        if (reputationReward <= 0) {
            return;
        }

        addDwarfReputation(player, -reputationReward * 2);
    }

    /**
     * A loaded dwarf goes straight into cooldown. An unloaded one is recorded for release when it
     * loads. With no task or dwarf id, only the player's task is cleared.
     */
    private static void releaseExpiredTask(ServerPlayer player, DwarfTaskData data, long currentGameTime) {
        Optional<ResourceLocation> taskId = data.taskId();
        Optional<UUID> dwarfId = data.dwarfId();
        if (taskId.isPresent() && dwarfId.isPresent()) {
            findEntity(player.server, dwarfId.get())
                    .filter(entity -> entity instanceof DwarfEntity)
                    .map(entity -> (DwarfEntity) entity)
                    .ifPresentOrElse(dwarf -> beginOfferCooldown(dwarf, taskId.get(), currentGameTime),
                            () -> RELEASED_RESERVATIONS.put(dwarfId.get(), player.getUUID()));
        }

        clearTask(player);
        player.displayClientMessage(Component.translatable("screen.elnovan.dwarf_task.expired"), true);
    }

    private static boolean isAssignedDwarf(DwarfTaskData data, DwarfEntity dwarf) {
        return data.hasActiveTask() && data.dwarfId().filter(dwarf.getUUID()::equals).isPresent();
    }

    private static void clearTask(ServerPlayer player) {
        player.setData(GuildAttachments.DWARF_TASK, DwarfTaskData.EMPTY);
        syncToPlayer(player);
    }

    /**
     * The cooldown replaces any reservation, and the dwarf is re-indexed so tickTaskOffers will
     * reroll it. An invalid dwarf or an unknown task leaves the offer as it was.
     */
    private static void beginOfferCooldown(DwarfEntity dwarf, ResourceLocation taskId, long currentGameTime) {
        if (!isValidDwarf(dwarf) || !DwarfTaskService.isKnownDwarfTask(taskId)) {
            return;
        }

        dwarf.setData(GuildAttachments.DWARF_TASK_OFFER,
                DwarfTaskOfferData.cooldown(taskId, currentGameTime, DwarfTaskOfferData.TASK_COOLDOWN_TICKS));
        dwarf.syncData(GuildAttachments.DWARF_TASK_OFFER);
        indexCooldownOffer(dwarf);
    }

    /**
     * Returns true to drop the id from the index. A dwarf that is not loaded stays indexed; a
     * found entity that is not a valid dwarf is dropped.
     */
    private static boolean tickIndexedTaskOffer(MinecraftServer server, UUID dwarfId, long currentGameTime) {
        Optional<Entity> entity = findEntity(server, dwarfId);
        // Dwarfs that are not currently loaded stay indexed.
        if (entity.isEmpty()) {
            return false;
        }

        if (!(entity.get() instanceof DwarfEntity dwarf) || !isValidDwarf(dwarf)) {
            return true;
        }

        return tickTaskOffer(dwarf, currentGameTime);
    }

    /**
     * Not ready yet: the dwarf stays indexed. Ready but the task is unknown: the offer is removed
     * and the dwarf dropped. Otherwise one roll either assigns a fresh offer (using offerAgain if
     * the definition lookup is empty) or records a failed roll. The result is true once the new
     * offer holds no cooldown task.
     */
    private static boolean tickTaskOffer(DwarfEntity dwarf, long currentGameTime) {
        DwarfTaskOfferData offer = dwarf.getData(GuildAttachments.DWARF_TASK_OFFER);
        if (!offer.isReadyForRoll(currentGameTime)) {
            indexCooldownOffer(dwarf);
            return false;
        }

        Optional<ResourceLocation> taskId = offer.cooldownTaskId().filter(DwarfTaskService::isKnownDwarfTask);
        if (taskId.isEmpty()) {
            dwarf.removeData(GuildAttachments.DWARF_TASK_OFFER);
            dwarf.syncData(GuildAttachments.DWARF_TASK_OFFER);
            return true;
        }

        // 10% chance per roll to offer the task again
        DwarfTaskOfferData nextOffer = dwarf.getRandom().nextDouble() < DwarfTaskOfferData.DAILY_REOFFER_CHANCE
                ? DwarfTaskDefinitions.get(taskId.get())
                .map(task -> DwarfTaskOfferData.assigned(taskId.get(), task.rollRequiredCount(dwarf.getRandom())))
                .orElseGet(offer::offerAgain)
                : offer.rollFailed(currentGameTime);
        dwarf.setData(GuildAttachments.DWARF_TASK_OFFER, nextOffer);
        dwarf.syncData(GuildAttachments.DWARF_TASK_OFFER);
        return nextOffer.cooldownTaskId().isEmpty();
    }

    /**
     * Keeps the index in step with the stored offer. An offer without a known cooldown task
     * removes the dwarf from the index.
     */
    private static void indexCooldownOffer(DwarfEntity dwarf) {
        DwarfTaskOfferData offer = dwarf.getData(GuildAttachments.DWARF_TASK_OFFER);
        offer.cooldownTaskId()
                .filter(DwarfTaskService::isKnownDwarfTask)
                .ifPresentOrElse(taskId -> COOLDOWN_DWARFS.put(dwarf.getUUID(), taskId),
                        () -> COOLDOWN_DWARFS.remove(dwarf.getUUID()));
    }

    private static boolean isWithinInteractionDistance(Player player, DwarfEntity dwarf) {
        return player.distanceToSqr(dwarf) <= INTERACTION_DISTANCE_SQR;
    }

    /**
     * Babies are excluded everywhere this is used, so they never give, hold or show tasks.
     */
    private static boolean isValidDwarf(DwarfEntity dwarf) {
        return dwarf != null && !dwarf.isBaby() && !dwarf.isRemoved() && !dwarf.isDeadOrDying();
    }

    /**
     * The check is strictly below zero, so a reputation of exactly 0 still allows tasks.
     */
    private static boolean hasNegativeDwarfReputation(Player player) {
        ITensuraPlayer data = TensuraStorages.getPlayerDataFrom(player);
        return data.getReputation(HumanEntityTypes.DWARF.get()) < 0;
    }

    private static Optional<DwarfTaskOfferData> visibleTaskOffer(Player player, DwarfEntity dwarf) {
        return visibleTaskOffer(player, dwarf, false);
    }

    private static Optional<DwarfTaskOfferData> visibleTaskOffer(Player player, DwarfEntity dwarf, boolean materialize) {
        return offeredTask(dwarf, materialize).filter(offer -> isVisibleToPlayer(player, offer));
    }

    /**
     * Unreserved offers are visible to every player; reserved ones are visible only to their
     * holder.
     */
    private static boolean isVisibleToPlayer(Player player, DwarfTaskOfferData offer) {
        if (offer == null || offer.taskId().isEmpty()) {
            return false;
        }

        return offer.reservedBy().isEmpty() || offer.reservedBy().filter(player.getUUID()::equals).isPresent();
    }

    /**
     * The empty check guards nextInt, which throws for a bound of zero. Passing false sends the
     * message to chat rather than the action bar.
     */
    private static void sendNegativeReputationRefusal(ServerPlayer player) {
        if (NEGATIVE_REPUTATION_REFUSALS.isEmpty()) {
            return;
        }

        String key = NEGATIVE_REPUTATION_REFUSALS.get(player.getRandom().nextInt(NEGATIVE_REPUTATION_REFUSALS.size()));
        player.displayClientMessage(Component.translatable(key), false);
    }

    private static Optional<ResourceLocation> offeredTaskId(DwarfEntity dwarf) {
        return offeredTask(dwarf, false).flatMap(DwarfTaskOfferData::taskId);
    }

    /**
     * Precedence runs: a stored offer with a known task (reserved or not), then suppression, then
     * a profession task, then the predicates. A derived offer is written only when materialize is
     * set on the server; otherwise each call rolls a new amount.
     */
    private static Optional<DwarfTaskOfferData> offeredTask(DwarfEntity dwarf, boolean materialize) {
        if (!isValidDwarf(dwarf)) {
            return Optional.empty();
        }

        DwarfTaskOfferData offer = dwarf.getData(GuildAttachments.DWARF_TASK_OFFER);
        Optional<ResourceLocation> assignedTask = offer.taskId().filter(DwarfTaskService::isKnownDwarfTask);
        if (assignedTask.isPresent()) {
            return Optional.of(offer);
        }

        if (offer.suppressesFallbackOffer()) {
            return Optional.empty();
        }

        // With 3 tasks for a profession, non-materializing checks always see the first one, so
        // marker checks stay stable. The dialogue path picks one of the 3 at random and stores it.
        Optional<ResourceLocation> professionTask = professionTask(dwarf, materialize);
        if (professionTask.isPresent()) {
            return createOffer(dwarf, professionTask.get(), materialize);
        }

        for (Predicate<DwarfEntity> predicate : TASK_DWARF_PREDICATES) {
            if (predicate.test(dwarf)) {
                return createOffer(dwarf, DwarfTaskDefinitions.HIPOKUTE_FLOWER_TASK, materialize);
            }
        }

        return Optional.empty();
    }

    private static Optional<DwarfTaskOfferData> createOffer(DwarfEntity dwarf, ResourceLocation taskId, boolean materialize) {
        return DwarfTaskDefinitions.get(taskId)
                .map(task -> {
                    DwarfTaskOfferData created = DwarfTaskOfferData.assigned(taskId, task.rollRequiredCount(dwarf.getRandom()));
                    // Only the server writes the offer. A client call still returns the rolled
                    // offer without storing it.
                    if (materialize && !dwarf.level().isClientSide()) {
                        dwarf.setData(GuildAttachments.DWARF_TASK_OFFER, created);
                        dwarf.syncData(GuildAttachments.DWARF_TASK_OFFER);
                        COOLDOWN_DWARFS.remove(dwarf.getUUID());
                    }
                    return created;
                });
    }

    private static Optional<ResourceLocation> professionTask(DwarfEntity dwarf, boolean random) {
        ResourceLocation profession = BuiltInRegistries.VILLAGER_PROFESSION.getKey(dwarf.getProfession());
        List<ResourceLocation> tasks = DwarfTaskDefinitions.availableTaskIdsForProfession(profession);
        if (tasks.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(tasks.get(random ? dwarf.getRandom().nextInt(tasks.size()) : 0));
    }

    /**
     * With an item set, the count is how many distinct listed items are held at least once. For
     * example, holding 10 of one listed item and 1 of another gives 2. With a single item, all
     * matching stacks are summed. An unknown id resolves to air and counts as nothing.
     */
    private static int countRequiredItems(ServerPlayer player, DwarfTaskDefinitions.DwarfTaskDefinition task) {
        if (task.hasRequiredItemSet()) {
            int count = 0;
            for (ResourceLocation itemId : task.requiredItems()) {
                Item item = BuiltInRegistries.ITEM.get(itemId);
                if (item != Items.AIR && countInventoryItem(player, item) > 0) {
                    count++;
                }
            }
            return count;
        }

        Item item = BuiltInRegistries.ITEM.get(task.requiredItem());
        if (item == Items.AIR) {
            return 0;
        }

        return countInventoryItem(player, item);
    }

    /**
     * Walks every slot of the inventory container, which includes armor and offhand slots, so
     * items worn or held there also count.
     */
    private static int countInventoryItem(ServerPlayer player, Item item) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private static void consumeRequiredItems(
            ServerPlayer player,
            DwarfTaskDefinitions.DwarfTaskDefinition task,
            int requiredCount
    ) {
        // Set mode takes one of each listed item regardless of requiredCount.
        if (task.hasRequiredItemSet()) {
            for (ResourceLocation itemId : task.requiredItems()) {
                Item item = BuiltInRegistries.ITEM.get(itemId);
                if (item != Items.AIR) {
                    consumeInventoryItem(player, item, 1);
                }
            }
            player.getInventory().setChanged();
            return;
        }

        Item item = BuiltInRegistries.ITEM.get(task.requiredItem());
        if (item == Items.AIR) {
            return;
        }

        consumeInventoryItem(player, item, Math.max(1, requiredCount));
        player.getInventory().setChanged();
    }

    /**
     * Takes from slots in inventory order. For example, needing 5 with stacks of 3 and 4 empties
     * the first and leaves 2 in the second. A count of 0 or less still takes one.
     */
    private static void consumeInventoryItem(ServerPlayer player, Item item, int count) {
        int remaining = Math.max(1, count);
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) {
                int removed = Math.min(remaining, stack.getCount());
                stack.shrink(removed);
                remaining -= removed;
            }
        }
    }

    /**
     * requiredCount is clamped to at least 1, so a zero or negative amount still needs one item.
     * In set mode the count compared is the number of distinct items held.
     */
    private static boolean hasRequiredItems(
            ServerPlayer player,
            DwarfTaskDefinitions.DwarfTaskDefinition task,
            int requiredCount
    ) {
        return countRequiredItems(player, task) >= Math.max(1, requiredCount);
    }

    /**
     * Runs in order: the fixed item, the random bonus, reputation, then guild experience.
     * Reputation here is not reduced by the penalty.
     */
    private static void giveRewards(
            ServerPlayer player,
            DwarfTaskDefinitions.DwarfTaskDefinition task,
            GuildTaskRewardPenalty penalty
    ) {
        giveRewardItem(player, task, penalty);
        giveRandomBonusReward(player, task, penalty);
        addDwarfReputation(player, task.dwarfReputationReward());
        giveAdventurerExperience(player, task.experienceReward(), penalty);
    }

    /**
     * A null penalty counts as none. No experience is given to a player who has not joined the
     * guild, or when the adjusted amount is not positive.
     */
    private static void giveAdventurerExperience(ServerPlayer player, int amount, GuildTaskRewardPenalty penalty) {
        int adjustedAmount = (penalty == null ? GuildTaskRewardPenalty.NONE : penalty).adjustExperienceAmount(amount);
        if (adjustedAmount <= 0 || !player.getData(GuildAttachments.GUILD_MEMBER).hasJoinedGuild()) {
            return;
        }

        player.setData(GuildAttachments.GUILD_LEVEL,
                player.getData(GuildAttachments.GUILD_LEVEL).addExperience(adjustedAmount));
        player.syncData(GuildAttachments.GUILD_LEVEL);
        GuildCompatHooks.onAdventureExperienceChanged(player);
    }

    private static void giveRewardItem(
            ServerPlayer player,
            DwarfTaskDefinitions.DwarfTaskDefinition task,
            GuildTaskRewardPenalty penalty
    ) {
        // A reward that fits nowhere in the inventory is dropped at the player's feet. An adjusted
        // count of zero gives nothing.
        Item reward = BuiltInRegistries.ITEM.get(task.rewardItem());
        if (reward == Items.AIR) {
            return;
        }

        int count = (penalty == null ? GuildTaskRewardPenalty.NONE : penalty).adjustItemRewardAmount(
                task.rewardItem(),
                task.rewardCount()
        );
        if (count <= 0) {
            return;
        }

        ItemStack stack = new ItemStack(reward, count);
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    private static void giveRandomBonusReward(
            ServerPlayer player,
            DwarfTaskDefinitions.DwarfTaskDefinition task,
            GuildTaskRewardPenalty penalty
    ) {
        // A roll may yield no bonus. When one is given, its count is rolled and then adjusted by
        // the penalty like the main reward.
        task.rollRandomBonusReward(player.getRandom()).ifPresent(reward -> {
            Item item = BuiltInRegistries.ITEM.get(reward.item());
            if (item == Items.AIR) {
                return;
            }

            int count = (penalty == null ? GuildTaskRewardPenalty.NONE : penalty).adjustItemRewardAmount(
                    reward.item(),
                    reward.rollCount(player.getRandom())
            );
            if (count <= 0) {
                return;
            }

            ItemStack stack = new ItemStack(item, count);
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        });
    }

    /**
     * The reputation is not clamped, so repeated expiry penalties can push it below zero, which
     * blocks new offers. markDirty flags the change on the player's stored data.
     */
    private static void addDwarfReputation(ServerPlayer player, int amount) {
        ITensuraPlayer data = TensuraStorages.getPlayerDataFrom(player);
        data.setReputation(HumanEntityTypes.DWARF.get(), data.getReputation(HumanEntityTypes.DWARF.get()) + amount);
        data.markDirty();
    }

    /**
     * Searches the levels in the order the server returns them and returns the first match, so an
     * entity is found in whichever dimension it is loaded.
     */
    private static Optional<Entity> findEntity(MinecraftServer server, UUID entityId) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(entityId);
            if (entity != null) {
                return Optional.of(entity);
            }
        }

        return Optional.empty();
    }

}
