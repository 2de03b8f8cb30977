/*
 * Checks the guild commission flow from joining through accepting, progress, turn-in, failure and
 * penalties, plus the board data, definitions, world data and commands on their own. Most tests
 * build a GuildTestHost, send payloads with PacketDistributor, run ticks so the server handles
 * them and syncs back, then read the board from the client player's attachment and the shared list
 * from GuildWorldData. Task definitions and GuildConfig values are static, so tests that change
 * them rely on restoreDefaults to reset them afterwards. Flow tests first make the player a
 * member, then add tasks by command, accept, progress and complete.
 */
package com.elnovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.elnovan.client.screen.GuildTaskBoardScreen;
import com.elnovan.config.GuildConfig;
import com.elnovan.data.GuildAdvancementService;
import com.elnovan.data.GuildMemberData;
import com.elnovan.data.GuildSignatureData;
import com.elnovan.data.GuildTaskBoardData;
import com.elnovan.data.GuildTaskDefinitions;
import com.elnovan.data.GuildTaskRewardPenalty;
import com.elnovan.data.GuildWorldData;
import com.elnovan.network.AcceptGuildTaskPayload;
import com.elnovan.network.AcceptGuildTaskResultPayload;
import com.elnovan.network.CompleteGuildTaskPayload;
import com.elnovan.network.OpenGuildTaskContentPayload;
import com.elnovan.network.SaveGuildSignaturePayload;
import com.elnovan.registry.GuildAttachments;
import com.elnovan.registry.GuildItems;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class GuildTaskBoardTest {
    private static final ResourceLocation SLIMES = GuildTaskDefinitions.KILL_5_SLIMES;
    private static final ResourceLocation SHARDS = GuildTaskDefinitions.COLLECT_5_MAGIC_ORE_SHARDS;
    private static final ResourceLocation GUILD = ResourceLocation.fromNamespaceAndPath("elnovan", "adventurer_guild");
    /**
     * JSON fragment spliced into each inline task definition so every test task pays one bronze
     * coin.
     */
    private static final String REWARD = "\"reward_item\": \"tensura:bronze_coin\", \"reward_count\": 1";

    @AfterEach
    void restoreDefaults() {
        // An empty map brings back the built-in definitions, as the definitions test shows with
        // its count of 13. Without this reset, one test's custom tasks would replace the defaults
        // for every later test.
        Defs.load(Map.of());
        // Setting null drops the override so the config value falls back to its default. A 40-tick
        // limit from one test would otherwise expire tasks in the next.
        GuildConfig.COMMISSION_TIME_LIMIT_TICKS.set(null);
        GuildConfig.COMMISSION_AUTO_UPDATE_TICKS.set(null);
        GuildConfig.COMMISSION_WITHDRAW_TICKS.set(null);
    }

    @Test
    void memberAcceptsFromTheBoardAndTheCarriedTaskItemOpensItsPaper() {
        GuildTestHost host = member();
        // Refresh relists the board, and the two adds make sure both tasks this test needs are
        // listed whatever the refresh rolled.
        host.command(host.player, "/tensuraguild task refresh");
        host.command(host.player, "/tensuraguild task add " + SLIMES);
        host.command(host.player, "/tensuraguild task add " + SHARDS);
        host.client.setScreen(new GuildTaskBoardScreen(-1));
        // One tick lets the screen and the synced board reach the client before it is read.
        host.tick(1);
        List<ResourceLocation> listed = board(host).availableTasks();
        assertEquals(GuildWorldData.get(host.server).availableTasks(), listed);
        // The board texture is drawn once per listed paper plus once for the board itself, so
        // three listed tasks give four blits.
        assertEquals(listed.size() + 1, host.client.renderFrame(0, 0).blits.stream()
                .filter(texture -> texture.getPath().equals("textures/gui/task_board.png")).count());

        // Board-pixel columns 9 to 143 hold the listed papers, and openPaper scans them until the
        // slime paper is the one shown.
        openPaper(host, "Slime Extermination", 9, 143);
        clickPaperButton(host);
        assertTrue(PacketDistributor.sentTo(host.player).contains(new AcceptGuildTaskResultPayload(SLIMES, true)));
        assertTrue(board(host).hasAcceptedTask(SLIMES));
        assertFalse(GuildWorldData.get(host.server).isTaskAvailable(SLIMES));
        // The screen clears its pending accept once the result payload arrives. A leftover value
        // here would block the second accept below.
        assertNull(field(host.client.screen, "pendingAcceptTaskId"), "the accept result reached the screen");
        // Gives the screen time to rebuild its papers, so the accepted slime paper takes the place
        // of its listed one.
        host.tick(12);
        String papers = field(host.client.screen, "taskPapers").toString();
        assertTrue(papers.contains("type=ACCEPTED_TASK, taskId=" + SLIMES) && !papers.contains("type=TASK, taskId=" + SLIMES), papers);
        openPaper(host, "Magic Ore Shards", 9, 143);
        clickPaperButton(host);
        assertTrue(board(host).hasAcceptedTask(SLIMES) && board(host).hasAcceptedTask(SHARDS), "a second accept from the same screen");
        // The first accepted task's paper item lands in the selected slot and carries its id in
        // custom data.
        ItemStack carried = host.player.getInventory().getSelected();
        assertEquals(SLIMES.toString(), tag(carried).getString("TaskId"));

        // The screen is closed first, so the screen after using the item can only come from the
        // OpenGuildTaskContentPayload.
        host.client.setScreen(null);
        carried.use(host.player.level(), host.player, InteractionHand.MAIN_HAND);
        assertTrue(PacketDistributor.sentTo(host.player).contains(new OpenGuildTaskContentPayload(SLIMES)));
        host.tick(1);
        assertInstanceOf(GuildTaskBoardScreen.class, host.client.screen);
        assertTrue(host.client.renderFrame(0, 0).drawnStrings.contains("Slime Extermination"));
    }

    @Test
    void killsCountOnlyTheTargetTypeKilledByTheHolder() {
        GuildTestHost host = member();
        // A second, non-member player whose slime kill must not count for the holder.
        ServerPlayer other = host.login("Other", false);
        accept(host, SLIMES);
        // Four of the holder's slime kills count. The other player's slime and the holder's hound
        // dog do not, so progress stays at 4 of 5 until the fifth slime.
        for (int i = 0; i < 4; i++) kill(host.player, EntityType.SLIME, 0, 0);
        kill(other, EntityType.SLIME, 0, 0);
        kill(host.player, TensuraEntityTypes.HOUND_DOG.get(), 0, 0);
        assertEquals(4, board(host).taskProgress(SLIMES));
        assertFalse(board(host).isTaskComplete(SLIMES));
        kill(host.player, EntityType.SLIME, 0, 0);
        assertTrue(board(host).isTaskComplete(SLIMES));
        // Completing the count also flags the carried paper item as complete.
        assertTrue(tag(host.player.getInventory().getSelected()).getBoolean("TaskComplete"));
    }

    @Test
    void areaKillsCountNearTheirStructureAndSpawnedTargetsOnlyForTheirOwnMob() {
        GuildTestHost host = member();
        ResourceLocation area = id("test_area_kill");
        ResourceLocation spawn = id("test_spawned_target");
        // The area task counts slimes only within 32 blocks of the guild structure. The spawn task
        // picks a point 40 to 60 blocks out and spawns its slime once the holder is within 16
        // blocks of it.
        Defs.load(Map.of(
                area, json("{\"title\": \"a\", \"description\": \"a\", \"target\": \"minecraft:slime\", \"amount\": 2, " + REWARD
                        + ", \"structure_tag\": \"elnovan:adventurer_guild\", \"structure_radius\": 32}"),
                spawn, json("{\"title\": \"s\", \"description\": \"s\", \"target\": \"minecraft:slime\", \"amount\": 1, " + REWARD
                        + ", \"spawn_target\": true, \"spawn_radius\": 60, \"spawn_min_distance\": 40, \"spawn_trigger_distance\": 16}")));
        host.command(host.player, "/tensuraguild task add " + area);
        host.command(host.player, "/tensuraguild task add " + spawn);
        host.server.overworld().placeStructure(ResourceKey.create(Registries.STRUCTURE, GUILD), new BlockPos(200, 64, 200));
        accept(host, area);
        accept(host, spawn);

        // The structure sits at 200, 64, 200, so a kill at the origin is far outside the 32-block
        // radius. A kill at 210, 205 is about 11 blocks away and counts.
        kill(host.player, EntityType.SLIME, 0, 0);
        assertEquals(0, board(host).taskProgress(area));
        kill(host.player, EntityType.SLIME, 210, 205);
        assertEquals(1, board(host).taskProgress(area));

        // The target point is fixed at accept time and stored on the active task.
        GuildTaskBoardData.ActiveTask hunt = board(host).activeTask(spawn).orElseThrow();
        int x = hunt.targetX().orElseThrow(), z = hunt.targetZ().orElseThrow();
        // The player is still at the origin, beyond the 16-block trigger distance, so no entity is
        // tracked yet.
        host.tick(20);
        assertTrue(board(host).activeTask(spawn).orElseThrow().trackedEntityId().isEmpty());
        ServerLevel level = host.server.overworld();
        // A stone block under the target gives the spawn a place to stand. Standing on it puts the
        // player inside the trigger distance.
        level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        host.player.moveTo(x + 0.5, 64, z + 0.5, 0, 0);
        host.tick(20);
        UUID tracked = board(host).activeTask(spawn).orElseThrow().trackedEntityId().orElseThrow();
        Entity target = level.getEntity(tracked);
        assertEquals(EntityType.SLIME, target.getType());
        // A plain slime killed at the target point does not count. Only the spawned, tracked
        // entity does.
        kill(host.player, EntityType.SLIME, x, z);
        assertEquals(0, board(host).taskProgress(spawn));
        ((LivingEntity) target).hurt(level.damageSources().playerAttack(host.player), 1000.0F);
        assertTrue(board(host).isTaskComplete(spawn));
    }

    @Test
    void aSpawnedGroupTakesAFreeStandableBlockForEachMember() {
        GuildTestHost host = member();
        ResourceLocation group = id("test_spawned_group");
        Defs.load(Map.of(group, json("{\"title\": \"g\", \"description\": \"g\", \"target\": \"minecraft:slime\", \"amount\": 2, " + REWARD
                + ", \"spawn_target\": true, \"spawn_radius\": 60, \"spawn_min_distance\": 40, \"spawn_trigger_distance\": 16, \"spawn_count\": 2}")));
        host.command(host.player, "/tensuraguild task add " + group);
        accept(host, group);
        GuildTaskBoardData.ActiveTask hunt = board(host).activeTask(group).orElseThrow();
        int x = hunt.targetX().orElseThrow(), z = hunt.targetZ().orElseThrow();
        ServerLevel level = host.server.overworld();
        // The only standable blocks lie on the 4-block grid of the fallback ring scan around the target.
        level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x + 4, 63, z), Blocks.STONE.defaultBlockState(), 3);
        host.player.moveTo(x + 0.5, 64, z + 0.5, 0, 0);
        host.tick(20);
        assertTrue(board(host).activeTask(group).orElseThrow().targetSpawned());
        // Both slimes must be found within 8 blocks of the target, one on each stone.
        assertEquals(2, level.getEntitiesOfClass(Slime.class, new AABB(new BlockPos(x, 64, z)).inflate(8)).size());
    }

    @Test
    void spawnBiomeChecksAreNotTakenFromAWorldWithALaterClock() {
        ResourceLocation desert = id("test_desert_hunt");
        Map<ResourceLocation, JsonElement> files = Map.of(desert, json("{\"title\": \"d\", \"description\": \"d\", \"target\": \"minecraft:slime\", "
                + "\"amount\": 1, " + REWARD + ", \"spawn_target\": true, \"spawn_radius\": 64, \"spawn_trigger_distance\": 16, \"spawn_biomes\": [\"minecraft:desert\"]}"));
        // The first host runs 700 ticks and keeps its default biome, so its add is refused. The
        // second host, built after it, paints a desert around the origin and must be offered the
        // task. The biome check therefore has to read the second host's own level and not the
        // first.
        GuildTestHost later = member();
        Defs.load(files);
        later.tick(700);
        later.command(later.player, "/tensuraguild task add " + desert);
        assertFalse(board(later).availableTasks().contains(desert));

        GuildTestHost host = member();
        Defs.load(files);
        // Columns -16 to 16 on both axes, over the full height from -64 to 319.
        host.server.overworld().setBiome(new BoundingBox(-16, -64, -16, 16, 319, 16), Biomes.DESERT);
        host.command(host.player, "/tensuraguild task add " + desert);
        assertTrue(board(host).availableTasks().contains(desert));
    }

    @Test
    void visitTaskCompletesNearItsStructure() {
        GuildTestHost host = member();
        ResourceLocation visit = id("test_visit");
        Defs.load(Map.of(visit, json("{\"title\": \"v\", \"description\": \"v\", \"amount\": 1, " + REWARD
                + ", \"visit_structure_tag\": \"elnovan:adventurer_guild\", \"visit_radius\": 16}")));
        host.command(host.player, "/tensuraguild task add " + visit);
        host.server.overworld().placeStructure(ResourceKey.create(Registries.STRUCTURE, GUILD), new BlockPos(300, 64, 300));
        accept(host, visit);
        host.tick(20);
        assertFalse(board(host).isTaskComplete(visit));
        // The player is at the origin for the first 20 ticks. It then moves to 290, 297, about
        // 10.4 blocks from the placement at 300, 300, which is inside the radius.
        host.player.moveTo(290, 64, 297, 0, 0);
        host.tick(20);
        assertTrue(board(host).isTaskComplete(visit));
    }

    @Test
    void completeButtonPaysItemCoinsAndExperienceAndGrantsTheRookieAdvancement() {
        GuildTestHost host = member();
        accept(host, SLIMES);
        for (int i = 0; i < 5; i++) kill(host.player, EntityType.SLIME, 0, 0);
        host.client.setScreen(new GuildTaskBoardScreen(-1));
        host.tick(1);
        // Columns 153 to 220 hold accepted papers, whereas listed papers sit in 9 to 143.
        openPaper(host, "Slime Extermination", 153, 220);
        clickPaperButton(host);

        assertFalse(board(host).hasAcceptedTask(SLIMES));
        // The slime task pays six bronze coins, five guild experience and a random 5 to 10
        // reputation coins. It also removes the task paper item.
        assertEquals(6, count(host.player, "tensura:bronze_coin"));
        assertEquals(0, count(host.player, "elnovan:guild_task"));
        assertEquals(5, host.player.getData(GuildAttachments.GUILD_LEVEL).totalExperience());
        int coins = host.player.getData(GuildAttachments.REPUTATION_COINS);
        assertTrue(coins >= 5 && coins <= 10, "coins " + coins);
        assertEquals(1, host.player.getData(GuildAttachments.GUILD_MEMBER).completedTasks());
        assertTrue(host.player.getAdvancements().getOrStartProgress(
                host.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("elnovan", "guild_rookie"))).isDone());
        // Completion releases the task from the world list, so it can be listed again.
        assertTrue(GuildWorldData.get(host.server).addTask(SLIMES), "released after completion");

        // An item task counts the inventory at turn-in and takes the items.
        accept(host, SHARDS);
        // Four shards are one short of five, so the first turn-in is refused and the task stays
        // accepted.
        host.player.getInventory().add(stack("tensura:magic_ore_shard", 4));
        PacketDistributor.sendToServer(new CompleteGuildTaskPayload(SHARDS));
        host.tick(1);
        assertTrue(board(host).hasAcceptedTask(SHARDS));
        // Six shards are then enough. Five are taken and one remains, and the second six-coin
        // reward brings the total to 12.
        host.player.getInventory().add(stack("tensura:magic_ore_shard", 2));
        PacketDistributor.sendToServer(new CompleteGuildTaskPayload(SHARDS));
        host.tick(1);
        assertFalse(board(host).hasAcceptedTask(SHARDS));
        assertEquals(1, count(host.player, "tensura:magic_ore_shard"));
        assertEquals(12, count(host.player, "tensura:bronze_coin"));
        assertEquals(2, host.player.getData(GuildAttachments.GUILD_MEMBER).successfulTasks());
        // The rookie advancement is granted only once.
        assertFalse(GuildAdvancementService.grantGuildRookie(host.player));
    }

    @Test
    void expiredTaskFailsCountsInTheSuccessRateAndItsPaperIsDismissed() {
        GuildTestHost host = member();
        // A 40-tick limit. After exactly 40 ticks the task is still held, because it expires only
        // strictly after the limit.
        GuildConfig.COMMISSION_TIME_LIMIT_TICKS.set(40);
        accept(host, SHARDS);
        host.tick(40);
        assertTrue(board(host).hasAcceptedTask(SHARDS));
        host.tick(20);
        assertFalse(board(host).hasAcceptedTask(SHARDS));
        assertTrue(board(host).hasFailedTask(SHARDS));
        // Failing removes the paper item, adds one failure and frees the active slot, but keeps a
        // failed entry until it is dismissed.
        assertEquals(0, count(host.player, "elnovan:guild_task"));
        GuildMemberData member = host.player.getData(GuildAttachments.GUILD_MEMBER);
        assertEquals(1, member.failureCount());
        assertEquals(0, member.activeTasks());

        host.client.setScreen(new GuildTaskBoardScreen(-1));
        host.tick(1);
        // Clicks over the accepted-paper columns until one click removes the failed entry from the
        // synced board.
        assertTrue(scanClick(host, 153, 220, () -> { host.tick(1); return !board(host).hasFailedTask(SHARDS); }), "failed paper dismissed");
    }

    @Test
    void lowSuccessRateCutsCurrencyRewardsOnlyWhileTheGameRuleIsOn() {
        GuildTestHost host = member();
        GuildConfig.COMMISSION_TIME_LIMIT_TICKS.set(40);
        accept(host, SHARDS);
        // The shard task fails at tick 60, so the slime turn-in is paid with one failure on
        // record.
        host.tick(60);
        accept(host, SLIMES);
        for (int i = 0; i < 5; i++) kill(host.player, EntityType.SLIME, 0, 0);
        PacketDistributor.sendToServer(new CompleteGuildTaskPayload(SLIMES));
        host.tick(1);
        // Six coins cut by 20 percent is 1.2, which rounds up to 2, leaving 4.
        assertEquals(4, count(host.player, "tensura:bronze_coin"), "6 coins less 20% (rounded up) below 60% success");

        // With the game rule off, the next six-coin reward is paid in full, making 4 plus 6 equal
        // 10.
        host.server.getGameRules().getRule(GuildGameRules.APPLY_LOW_SUCCESS_RATE_REWARD_PENALTY).set(false, host.server);
        ResourceLocation saplings = GuildTaskDefinitions.COLLECT_3_PALM_SAPLINGS;
        accept(host, saplings);
        host.player.getInventory().add(stack("tensura:palm_sapling", 3));
        PacketDistributor.sendToServer(new CompleteGuildTaskPayload(saplings));
        host.tick(1);
        assertEquals(10, count(host.player, "tensura:bronze_coin"), "full 6 coins with the rule off at 50% success");
    }

    @Test
    void penaltyTiersFollowTheSuccessRate() {
        GuildTestHost host = new GuildTestHost();
        // Each pair is completed tasks then failed tasks, checked in order against the expected
        // penalty tiers.
        int[][] rates = {{0, 0}, {9, 1}, {17, 3}, {7, 3}, {13, 7}, {1, 1}};
        List<GuildTaskRewardPenalty> expected = List.of(GuildTaskRewardPenalty.NONE, GuildTaskRewardPenalty.NONE,
                new GuildTaskRewardPenalty(5, 1, false), new GuildTaskRewardPenalty(10, 2, false),
                new GuildTaskRewardPenalty(20, 3, false), new GuildTaskRewardPenalty(20, 3, true));
        for (int i = 0; i < rates.length; i++) {
            GuildMemberData data = GuildMemberData.EMPTY.withFailedTasks(rates[i][1]);
            // Completions are added one by one on top of the failure count, so each pair fixes
            // both totals.
            for (int s = 0; s < rates[i][0]; s++) data = data.withCompletedTask();
            host.player.setData(GuildAttachments.GUILD_MEMBER, data);
            assertEquals(expected.get(i), GuildTaskRewardPenalty.forPlayer(host.player), rates[i][0] + "/" + rates[i][1]);
        }
        // The player still holds the last pair, 1 and 1, whose tier has the third flag set.
        GuildTaskRewardPenalty lowest = GuildTaskRewardPenalty.forPlayer(host.player);
        // With that tier, six bronze coins become 4, six shards become 0 and 100 experience
        // becomes 97.
        assertEquals(4, lowest.adjustItemRewardAmount(ResourceLocation.parse("tensura:bronze_coin"), 6));
        assertEquals(0, lowest.adjustItemRewardAmount(ResourceLocation.parse("tensura:magic_ore_shard"), 6));
        assertEquals(97, lowest.adjustExperienceAmount(100));
    }

    @Test
    void serverTickWithdrawsListedTasksAndTopsTheRanksUp() {
        GuildTestHost host = new GuildTestHost();
        // With a 20-tick withdraw time, 60 ticks are enough to empty the board of every listed
        // task.
        GuildConfig.COMMISSION_WITHDRAW_TICKS.set(20);
        host.tick(60);
        assertTrue(GuildWorldData.get(host.server).availableTasks().isEmpty());
        assertTrue(board(host).availableTasks().isEmpty());

        GuildConfig.COMMISSION_WITHDRAW_TICKS.set(0);
        // Withdrawal is turned off and an auto update every 40 ticks refills the board. Per its
        // message, rank F refills to between 4 and 9 tasks.
        GuildConfig.COMMISSION_AUTO_UPDATE_TICKS.set(40);
        host.tick(40);
        List<ResourceLocation> listed = GuildWorldData.get(host.server).availableTasks();
        assertTrue(listed.size() >= 4 && listed.size() <= 9, "rank F tops up to 4..9, got " + listed.size());
        // The client copy must match the world list after the refresh.
        assertEquals(listed, board(host).availableTasks());
    }

    @Test
    void taskCommandsAddRefreshAndHandOutDebugPapers() {
        GuildTestHost host = new GuildTestHost();
        // An unknown id yields exactly one feedback line.
        assertEquals(List.of("Unknown commission"), host.command(host.player, "/tensuraguild task add elnovan:no_such_task"));

        List<String> refreshed = host.command(host.player, "/tensuraguild task refresh");
        GuildWorldData world = GuildWorldData.get(host.server);
        int listed = world.availableTasks().size();
        assertTrue(listed >= 4 && listed <= 9);
        assertTrue(refreshed.contains("Commission board refreshed: " + listed + " commissions listed"), refreshed.toString());
        // Picks any default task the refresh left off, so the add has something new to list.
        ResourceLocation missing = GuildTaskDefinitions.availableTaskIds().stream()
                .filter(taskId -> !world.isTaskAvailable(taskId)).findFirst().orElseThrow();
        assertTrue(host.command(host.player, "/tensuraguild task add " + missing).contains("Added the commission " + missing + " to the board"));
        assertTrue(board(host).isTaskAvailable(missing));

        assertTrue(host.command(host.player, "/tensuraguild task debug add Player 3").contains("Gave 3 debug commission(s) to 1 player(s)"));
        // Without a count one debug task is given, so 3 plus 1 makes 4.
        host.command(host.player, "/tensuraguild task debug add Player");
        assertEquals(4, board(host).debugTaskCount());
        assertTrue(host.command(host.player, "/tensuraguild task debug clear Player").contains("Cleared the debug commissions of 1 player(s)"));
        assertEquals(0, board(host).debugTaskCount());
    }

    @Test
    void definitionsFallBackToDefaultsParseClampAndDropTasksOfAbsentMods() {
        Defs.load(Map.of());
        // With no files the 13 built-in tasks apply.
        assertEquals(13, GuildTaskDefinitions.availableTaskIds().size());
        assertTrue(GuildTaskDefinitions.get(SHARDS).orElseThrow().isItemTask());

        ResourceLocation parsed = id("parsed");
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        // Values to be normalized: the rank is trimmed and upper-cased, negative experience
        // becomes 0, a refresh chance of 3.0 is cut to 1.0, and the minimum distance of 25 is cut
        // to the radius of 10. A max count of 2 below the count of 4 is raised to 4.
        files.put(parsed, json("{\"title\": \"t\", \"description\": \"d\", \"rank\": \" e \", \"target\": \"minecraft:slime\", \"amount\": 3, "
                + "\"max_amount\": 8, " + REWARD + ", \"experience\": -4, \"refresh_chance\": 3.0, \"spawn_target\": true, "
                + "\"spawn_radius\": 10, \"spawn_min_distance\": 25, \"spawn_trigger_distance\": 5, \"spawn_count\": 4, \"spawn_max_count\": 2}"));
        files.put(id("no_title"), json("{\"description\": \"d\", \"amount\": 1, " + REWARD + "}"));
        files.put(id("absent_mod"), json("{\"title\": \"t\", \"description\": \"d\", \"amount\": 1, " + REWARD + ", \"required_mod\": \"absent_mod\"}"));
        Defs.load(files);
        // Files replace the defaults entirely. The file without a title and the one needing an
        // absent mod are dropped, leaving only the parsed task.
        assertEquals(List.of(parsed), GuildTaskDefinitions.availableTaskIds());
        GuildTaskDefinitions.GuildTaskDefinition task = GuildTaskDefinitions.get(parsed).orElseThrow();
        assertEquals("E", task.rank());
        assertEquals(0, task.experienceReward());
        assertEquals(1.0, task.refreshChance());
        assertEquals(10, task.spawnMinDistance());
        assertEquals(4, task.spawnMaxCount());
        assertTrue(task.isMultiSpawnTargetTask());
        // No limit is given, so the kill task uses the default kill-task limit.
        assertEquals(GuildTaskDefinitions.DEFAULT_KILL_TASK_TIME_LIMIT_TICKS, task.effectiveTimeLimitTicks());
        int rolled = task.rollRequiredCount(new java.util.Random(1));
        // The roll stays between amount 3 and max_amount 8.
        assertTrue(rolled >= 3 && rolled <= 8);
    }

    @Test
    void boardDataAcceptsOnceCapsProgressAndExpiresStrictlyAfterTheLimit() {
        Defs.load(Map.of());
        // From the checks below, 100 is the accept tick and 50 the task's own limit, so it expires
        // after tick 150.
        GuildTaskBoardData accepted = GuildTaskBoardData.EMPTY.acceptTask(SLIMES, 100, 50);
        assertFalse(accepted.isTaskAvailable(SLIMES));
        // Accepting a held task or an unknown id returns the same instance unchanged.
        assertSame(accepted, accepted.acceptTask(SLIMES, 100, 50));
        assertSame(accepted, accepted.acceptTask(id("unknown"), 100, 50));

        GuildTaskBoardData progressed = accepted;
        // Seven slime kills cap at the required 5, and the hound dog kill adds nothing.
        for (int i = 0; i < 7; i++) progressed = progressed.addKillFor(EntityType.getKey(EntityType.SLIME), null, null, false, 120, 0);
        progressed = progressed.addKillFor(ResourceLocation.parse("tensura:hound_dog"), null, null, false, 120, 0);
        assertEquals(5, progressed.taskProgress(SLIMES));
        // At tick 151 the limit has passed, so the kill leaves the data equal to before.
        assertEquals(accepted, accepted.addKillFor(EntityType.getKey(EntityType.SLIME), null, null, false, 151, 0), "expired tasks take no kills");

        // At tick 150 the task is exactly at its limit and not yet expired.
        assertFalse(accepted.isTaskExpired(SLIMES, 150, 0));
        GuildTaskBoardData failed = accepted.failExpiredTasks(151, 0);
        assertFalse(failed.hasActiveTask());
        assertEquals(List.of(SLIMES), failed.failedTasks());
        assertTrue(failed.dismissFailedTask(SLIMES).failedTasks().isEmpty());
        // With its own limit 0, the last argument, the config limit of 72, decides: not expired at
        // 72, expired at 73.
        GuildTaskBoardData noOwnLimit = GuildTaskBoardData.EMPTY.acceptTask(SHARDS, 0, 0);
        assertFalse(noOwnLimit.isTaskExpired(SHARDS, 72, 72));
        assertTrue(noOwnLimit.isTaskExpired(SHARDS, 73, 72), "a limit of 0 falls back to the config limit");
    }

    @Test
    void worldDataNumbersMembersReservesTasksAndSurvivesSaveAndLoad() {
        GuildTestHost host = new GuildTestHost();
        GuildWorldData world = GuildWorldData.get(host.server);
        // Member numbers are handed out in sequence starting at 1.
        assertEquals(1, world.claimNextMemberNumber());
        assertEquals(2, world.claimNextMemberNumber());
        assertEquals(GuildTaskDefinitions.availableTaskIds(), world.availableTasks());

        // Consuming lists a task off and reserves it, so adding it again fails until it is
        // released. A second release finds nothing to release.
        assertTrue(world.consumeTask(SLIMES));
        assertFalse(world.isTaskAvailable(SLIMES));
        assertFalse(world.addTask(SLIMES), "reserved tasks are not listed again");
        assertTrue(world.releaseTask(SLIMES));
        assertFalse(world.releaseTask(SLIMES));
        assertTrue(world.addTask(SLIMES));
        assertTrue(world.reserveTask(SHARDS));
        assertFalse(world.isTaskAvailable(SHARDS));
        // Reserving a task that is already reserved fails.
        assertFalse(world.reserveTask(SHARDS));
        assertFalse(world.addTask(id("unknown")));

        DimensionDataStorage storage = host.server.overworld().getDataStorage();
        // Saving and dropping the cache forces the next get to load a new instance from disk.
        storage.saveAll();
        storage.dropCache();
        GuildWorldData loaded = GuildWorldData.get(host.server);
        assertNotSame(world, loaded);
        // The member counter continues at 3 after reload, and the availability and the shard
        // reservation are restored.
        assertEquals(3, loaded.claimNextMemberNumber());
        assertEquals(world.availableTasks(), loaded.availableTasks());
        assertFalse(loaded.addTask(SHARDS), "the reservation was saved");
    }

    private static GuildTestHost member() {
        GuildTestHost host = new GuildTestHost();
        // Saving a signature is what marks the player as having joined. The four numbers are only
        // the signature data sent.
        PacketDistributor.sendToServer(new SaveGuildSignaturePayload(new GuildSignatureData(List.of(10, 10, 40, 40))));
        host.tick(1);
        assertTrue(host.player.getData(GuildAttachments.GUILD_MEMBER).hasJoinedGuild());
        return host;
    }

    private static void accept(GuildTestHost host, ResourceLocation taskId) {
        // One tick lets the server handle the payload and sync the board back.
        PacketDistributor.sendToServer(new AcceptGuildTaskPayload(taskId));
        host.tick(1);
    }

    private static GuildTaskBoardData board(GuildTestHost host) {
        // Reads the client's copy, so each assertion on it also checks that the board was synced.
        return host.client.player.getData(GuildAttachments.GUILD_TASK_BOARD);
    }

    /**
     * Spawns a mob at y 64 and deals 1000 player-attack damage from the killer, so the kill is
     * credited to that player.
     */
    private static void kill(ServerPlayer killer, EntityType<?> type, double x, double z) {
        ServerLevel level = killer.serverLevel();
        Entity entity = type.create(level);
        entity.moveTo(x, 64, z, 0, 0);
        level.addFreshEntity(entity);
        ((LivingEntity) entity).hurt(level.damageSources().playerAttack(killer), 1000.0F);
    }

    private static CompoundTag tag(ItemStack stack) {
        // Fails the test unless the stack is a guild task paper. The tag is copied, or empty when
        // there is no custom data.
        assertTrue(stack.is(GuildItems.GUILD_TASK.get()));
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static ItemStack stack(String item, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item)), count);
    }

    private static int count(ServerPlayer player, String item) {
        // Sums every slot, so items split over several stacks are all counted.
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(item)) total += stack.getCount();
        }
        return total;
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("elnovan", path);
    }

    private static JsonElement json(String text) {
        return JsonParser.parseString(text);
    }

    /** Clicks across a board area (board pixels x0..x1) until the condition holds after a click. */
    private static boolean scanClick(GuildTestHost host, int x0, int x1, java.util.function.BooleanSupplier done) {
        Screen screen = host.client.screen;
        // The 227 by 138 board is scaled to fit with 8 pixels of margin on each side, capped at
        // 1.35. On a 400 by 300 screen the fits are 1.69 and 2.06, so the cap applies and the
        // board is 306 by 186 at left 47, top 57.
        float scale = Math.min(1.35F, Math.min((screen.width - 16) / 227.0F, (screen.height - 16) / 138.0F));
        int left = (screen.width - Math.round(227 * scale)) / 2;
        int top = (screen.height - Math.round(138 * scale)) / 2;
        // A 12-pixel grid over board rows 8 to 130. Each click aims at the centre of a board
        // pixel.
        for (int y = 8; y <= 130; y += 12) {
            for (int x = x0; x <= x1; x += 12) {
                // Stops if a click replaced or closed the screen, since the stored coordinates no
                // longer apply.
                if (host.client.screen != screen) return false;
                // The condition is checked only after a click the screen handled.
                if (screen.mouseClicked(left + (x + 0.5) * scale, top + (y + 0.5) * scale, 0) && done.getAsBoolean()) return true;
            }
        }
        return false;
    }

    /** Opens the paper with this title by clicking the board and closing every other paper it opens. */
    private static void openPaper(GuildTestHost host, String title, int x0, int x1) {
        Screen screen = host.client.screen;
        boolean found = scanClick(host, x0, x1, () -> {
            // Ten client ticks let the opened paper show before its title is looked for. Escape
            // closes a wrong paper so scanning can go on.
            tickClient(host, 10);
            if (host.client.renderFrame(0, 0).drawnStrings.contains(title)) return true;
            screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            tickClient(host, 10);
            return false;
        });
        if (!found) fail("no paper titled " + title);
    }

    private static void clickPaperButton(GuildTestHost host) {
        Screen screen = host.client.screen;
        // The paper's accept or complete button sits 77.5 pixels below the screen centre.
        assertTrue(screen.mouseClicked(screen.width / 2.0, screen.height / 2.0 + 77.5, 0));
        // Three ticks cover the payload to the server and its result back to the client.
        host.tick(3);
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the screen's own class, so the named field must be
            // declared there.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void tickClient(GuildTestHost host, int ticks) {
        // Ticks only the client, without running the server.
        for (int i = 0; i < ticks; i++) host.client.tick();
    }

    /** Feeds task files to the definitions the way the data-pack reload does. */
    private static final class Defs extends GuildTaskDefinitions {
        static void load(Map<ResourceLocation, JsonElement> files) {
            // An empty map restores the built-in tasks, while any files replace them.
            new Defs().apply(files, null, null);
        }
    }
}
