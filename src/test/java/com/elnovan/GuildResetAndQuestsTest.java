/*
 * Exercises two features against an in-process GuildTestHost. The character reset scroll must wipe
 * every guild attachment, the holder's party membership, title and guild advancements. The FTB
 * Quests bridge registers elnovan task types and advances them from signing, commission and dwarf
 * turn-ins and guild experience. Each test builds its state with the same payloads and commands a
 * client or operator would send, and ticks the host once after each before checking its effect.
 * ModList's loaded set and ServerQuestFile.INSTANCE are static, so the after-each hook clears both
 * between tests.
 */
package com.elnovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnovan.compat.GuildCompatHooks;
import com.elnovan.compat.ftbquests.CompleteDwarfTask;
import com.elnovan.compat.ftbquests.CompleteGuildTask;
import com.elnovan.data.DwarfTaskData;
import com.elnovan.data.DwarfTaskDefinitions;
import com.elnovan.data.DwarfTaskProgressData;
import com.elnovan.data.GuildAdvancementService;
import com.elnovan.data.GuildLevelData;
import com.elnovan.data.GuildMemberData;
import com.elnovan.data.GuildMemberPublicData;
import com.elnovan.data.GuildPartyService;
import com.elnovan.data.GuildSignatureData;
import com.elnovan.data.GuildTaskBoardData;
import com.elnovan.data.GuildTaskDefinitions;
import com.elnovan.data.GuildTitleData;
import com.elnovan.entity.YuukiKagurazakaEntity;
import com.elnovan.network.AcceptGuildTaskPayload;
import com.elnovan.network.CompleteGuildTaskPayload;
import com.elnovan.network.DwarfTaskActionPayload;
import com.elnovan.network.GuildPartyActionPayload;
import com.elnovan.network.OpenDialoguePayload;
import com.elnovan.network.SaveGuildSignaturePayload;
import com.elnovan.registry.GuildAttachments;
import com.elnovan.registry.GuildEntityTypes;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import io.github.manasmods.tensura.data.TensuraBiomeTags;
import io.github.manasmods.tensura.entity.human.DwarfEntity;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.registry.item.TensuraItems;
import io.github.manasmods.tensura.world.TensuraDimensions;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The order matters for the FTB Quests tests: nothing here removes entries from TaskTypes.TYPES,
 * so the order 3 check that no elnovan type exists has to run before any test that calls
 * loadFtbQuests, which all sit at order 4 or later.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GuildResetAndQuestsTest {
    /**
     * JUnit makes a new test instance per method by default, so each test gets its own host and
     * player.
     */
    private final GuildTestHost host = new GuildTestHost();
    private final ServerPlayer player = host.player;

    @AfterEach
    void unloadFtbQuests() {
        // Both values are global, so a loaded flag or quest file left by one test would otherwise
        // carry into the next.
        ModList.get().removeLoaded("ftbquests");
        ServerQuestFile.INSTANCE = null;
    }

    @Test
    @Order(1)
    void releasingTheResetScrollWipesEveryGuildRecord() {
        // The setup touches every record the scroll should clear: a signature, a title, a
        // commission, a dwarf task and a party. The checks below then expect both advancements
        // done and a non-zero coin balance before the scroll is used.
        sign();
        host.command(player, "/tensuraguild guild title set Player Hero");
        turnInOreTask();
        turnInDwarfTask(spawnDwarf());
        ServerPlayer ally = host.login("Ally", false);
        // The ally creates party Duo and the host player joins it, so the reset has to remove the
        // player without disbanding the ally's party.
        PacketDistributor.sendToServerAs(ally, GuildPartyActionPayload.create("Duo"));
        PacketDistributor.sendToServer(GuildPartyActionPayload.join("Duo"));
        host.tick(1);
        AdvancementHolder rookie = host.server.getAdvancements().get(GuildAdvancementService.GUILD_ROOKIE);
        AdvancementHolder craftsman = host.server.getAdvancements().get(GuildAdvancementService.CRAFTSMANS_REQUEST);
        assertTrue(player.getAdvancements().getOrStartProgress(rookie).isDone());
        assertTrue(player.getAdvancements().getOrStartProgress(craftsman).isDone());
        assertTrue(player.getDisplayName().getString().contains("Hero"), player.getDisplayName().getString());
        assertTrue(GuildPartyService.isInParty(player));
        assertNotEquals(0, (int) player.getData(GuildAttachments.REPUTATION_COINS));

        // Twelve ticks is a full hold; the order 2 test shows that a five-tick release changes
        // nothing.
        useScroll(12);

        assertEquals(Set.of(), player.getData(GuildAttachments.SEEN_DIALOGUES));
        assertEquals(GuildSignatureData.EMPTY, player.getData(GuildAttachments.GUILD_SIGNATURE));
        assertEquals(GuildLevelData.DEFAULT, player.getData(GuildAttachments.GUILD_LEVEL));
        assertEquals(GuildMemberData.EMPTY, player.getData(GuildAttachments.GUILD_MEMBER));
        assertEquals(GuildMemberPublicData.EMPTY, player.getData(GuildAttachments.GUILD_MEMBER_PUBLIC));
        assertEquals(GuildTitleData.EMPTY, player.getData(GuildAttachments.GUILD_TITLES));
        assertEquals(0, player.getData(GuildAttachments.REPUTATION_COINS));
        assertEquals(Map.of(), player.getData(GuildAttachments.REPUTATION_SHOP_PURCHASES));
        assertEquals(GuildTaskBoardData.EMPTY, player.getData(GuildAttachments.GUILD_TASK_BOARD));
        assertEquals(DwarfTaskData.EMPTY, player.getData(GuildAttachments.DWARF_TASK));
        assertEquals(DwarfTaskProgressData.EMPTY, player.getData(GuildAttachments.DWARF_TASK_PROGRESS));
        // The client copy got the wiped values.
        assertEquals(GuildSignatureData.EMPTY, host.client.player.getData(GuildAttachments.GUILD_SIGNATURE));
        assertEquals(GuildMemberData.EMPTY, host.client.player.getData(GuildAttachments.GUILD_MEMBER));
        assertEquals(GuildMemberPublicData.EMPTY, host.client.player.getData(GuildAttachments.GUILD_MEMBER_PUBLIC));
        assertEquals(GuildLevelData.DEFAULT, host.client.player.getData(GuildAttachments.GUILD_LEVEL));
        assertEquals(0, host.client.player.getData(GuildAttachments.REPUTATION_COINS));

        // Leaving is per player: the ally, who created Duo, is still in it afterwards.
        assertFalse(GuildPartyService.isInParty(player));
        assertTrue(GuildPartyService.isInParty(ally));
        // The Hero title no longer shows, so the display name is back to the bare player name.
        assertEquals("Player", player.getDisplayName().getString());
        // hasProgress is false only when no criterion is obtained, so every criterion of both
        // advancements was revoked, not just the completion.
        assertFalse(player.getAdvancements().getOrStartProgress(rookie).hasProgress());
        assertFalse(player.getAdvancements().getOrStartProgress(craftsman).hasProgress());

        // With SEEN_DIALOGUES emptied, talking to a newly spawned Yuuki sends the intro dialogue
        // again, as it does for a player who has never completed it.
        YuukiKagurazakaEntity yuuki = GuildEntityTypes.YUUKI_KAGURAZAKA.get().create(player.level());
        yuuki.setPos(player.getX() + 1, player.getY(), player.getZ());
        player.level().addFreshEntity(yuuki);
        player.interactOn(yuuki, InteractionHand.MAIN_HAND);
        assertEquals(YuukiKagurazakaEntity.INTRO_DIALOGUE, last(OpenDialoguePayload.class).id());
    }

    @Test
    @Order(1)
    void theResetScrollReleasesTheAcceptedCommissionsForTheBoard() {
        sign();
        ServerPlayer other = host.login("Other", false);
        // Both commissions are listed and accepted one at a time, with a tick after each accept,
        // so the board shows two active tasks before the reset.
        List<ResourceLocation> tasks = List.of(GuildTaskDefinitions.COLLECT_2_SISSIE_FINS, GuildTaskDefinitions.COLLECT_5_MAGIC_ORE_SHARDS);
        for (ResourceLocation task : tasks) {
            host.command(player, "/tensuraguild task add " + task);
            PacketDistributor.sendToServer(new AcceptGuildTaskPayload(task));
            host.tick(1);
        }
        assertEquals(2, player.getData(GuildAttachments.GUILD_TASK_BOARD).activeTaskCount());

        // After the reset the same ids are listed again. The reset player and an onlooker both see
        // them as available, so the player's accepted claims were released.
        useScroll(12);
        tasks.forEach(task -> host.command(player, "/tensuraguild task add " + task));
        for (ServerPlayer viewer : List.of(player, other)) {
            assertTrue(viewer.getData(GuildAttachments.GUILD_TASK_BOARD).availableTasks().containsAll(tasks));
        }
    }

    @Test
    @Order(2)
    void anEarlyReleaseASpectatorAnUnsafeBiomeOrTheSpiritualWorldKeepsEverything() {
        sign();
        // A five-tick hold is released too early and leaves member number 1 from the first signing
        // in place.
        useScroll(5);
        assertEquals(1, player.getData(GuildAttachments.GUILD_MEMBER).memberNumber());

        // Spectator mode blocks the reset. Survival is restored afterwards so the next case tests
        // only the biome.
        player.setGameMode(GameType.SPECTATOR);
        useScroll(12);
        assertEquals(1, player.getData(GuildAttachments.GUILD_MEMBER).memberNumber());
        player.setGameMode(GameType.SURVIVAL);

        ((MappedRegistry<Biome>) host.server.registryAccess().registryOrThrow(Registries.BIOME))
                .addToTag(TensuraBiomeTags.IS_UNSAFE_FOR_SPAWN, Biomes.MUSHROOM_FIELDS.location());
        // Mushroom fields is added to the IS_UNSAFE_FOR_SPAWN tag directly in the biome registry,
        // so the player's block counts as that tag while it is set. Plains is restored after the
        // check.
        player.level().setBiome(player.blockPosition(), Biomes.MUSHROOM_FIELDS);
        useScroll(12);
        assertEquals(1, player.getData(GuildAttachments.GUILD_MEMBER).memberNumber());
        player.level().setBiome(player.blockPosition(), Biomes.PLAINS);

        // A new ServerLevel on the spiritual world dimension key places the player there. The
        // reset is refused there too, and the signature is kept along with the member number.
        player.setLevel(new ServerLevel(host.server, TensuraDimensions.SPIRITUAL_WORLD, 0L));
        useScroll(12);
        assertEquals(1, player.getData(GuildAttachments.GUILD_MEMBER).memberNumber());
        assertTrue(player.getData(GuildAttachments.GUILD_SIGNATURE).hasSignature());
    }

    @Test
    @Order(3)
    void withoutFtbQuestsInitRegistersNothingAndTheHooksStayIdle() {
        // With ftbquests absent from the ModList, init registers no task type under the elnovan
        // namespace.
        GuildCompatHooks.init();
        assertTrue(TaskTypes.TYPES.keySet().stream().noneMatch(id -> id.getNamespace().equals("elnovan")));

        // Even with a quest file about, guild and dwarf turn-ins and joining submit nothing.
        Quest quest = new Quest(1L);
        // The tasks are built from their classes directly because no elnovan types were
        // registered; they take ids 11 and 12 in quest 1.
        Task guildTask = new CompleteGuildTask(11L, quest);
        Task dwarfTask = new CompleteDwarfTask(12L, quest);
        quest.addTask(guildTask).addTask(dwarfTask);
        ServerQuestFile.INSTANCE = new ServerQuestFile();
        ServerQuestFile.INSTANCE.addQuest(quest);
        sign();
        turnInOreTask();
        turnInDwarfTask(spawnDwarf());
        // The commission still counts on the member record; only the quest side stays at zero
        // progress.
        assertEquals(1, player.getData(GuildAttachments.GUILD_MEMBER).completedTasks());
        assertEquals(0L, team().getProgress(guildTask));
        assertEquals(0L, team().getProgress(dwarfTask));
    }

    @Test
    @Order(4)
    void signingCompletesAJoinGuildQuestAtOnce() {
        // Once the mod is marked loaded and init runs, all four elnovan task types must be
        // present.
        loadFtbQuests();
        for (String path : List.of("complete_dwarf_task", "complete_guild_task", "join_guild", "adventure_experience")) {
            assertTrue(TaskTypes.TYPES.containsKey(ResourceLocation.fromNamespaceAndPath("elnovan", path)), path);
        }
        Quest quest = quest(1L);
        Task join = task("join_guild", 11L, quest, null);
        assertFalse(team().isCompleted(join));
        // join_guild is the quest's only task, so completing it on signing completes the whole
        // quest.
        sign();
        assertTrue(team().isCompleted(quest));
    }

    @Test
    @Order(5)
    void guildAndDwarfTurnInsCompleteTheirTasksHonouringTheRankFilter() {
        loadFtbQuests();
        Quest quest = quest(2L);
        Task anyRank = task("complete_guild_task", 21L, quest, null);
        // The rank filter ignores case: lowercase f accepts the rank F ore commission, while E
        // rejects it here and again after the dwarf turn-in.
        Task rankF = task("complete_guild_task", 22L, quest, tag("rank_filter", "f"));
        Task rankE = task("complete_guild_task", 23L, quest, tag("rank_filter", "E"));
        Task dwarf = task("complete_dwarf_task", 24L, quest, null);

        turnInOreTask();
        assertTrue(team().isCompleted(anyRank));
        assertTrue(team().isCompleted(rankF));
        assertFalse(team().isCompleted(rankE));
        // The dwarf task ignores guild commissions and completes only on the dwarf turn-in below.
        assertFalse(team().isCompleted(dwarf));

        turnInDwarfTask(spawnDwarf());
        assertTrue(team().isCompleted(dwarf));
        assertFalse(team().isCompleted(rankE));
    }

    @Test
    @Order(6)
    void adventureExperienceFollowsGuildExperienceUpToItsTarget() {
        loadFtbQuests();
        CompoundTag target = new CompoundTag();
        target.putLong("target_experience", 150L);
        Task experience = task("adventure_experience", 31L, quest(3L), target);

        host.command(player, "/tensuraguild guild experience add Player 40");
        assertEquals(40L, team().getProgress(experience));
        host.command(player, "/tensuraguild guild experience add Player 500");
        assertEquals(150L, team().getProgress(experience));
        assertTrue(team().isCompleted(experience));
    }

    /**
     * The mod is marked loaded before init so the task types register. An empty quest file is then
     * installed for quest and team to use.
     */
    private void loadFtbQuests() {
        ModList.get().addLoaded("ftbquests");
        GuildCompatHooks.init();
        ServerQuestFile.INSTANCE = new ServerQuestFile();
    }

    /**
     * Adds an empty quest to the current quest file; loadFtbQuests, or another assignment of
     * INSTANCE, must come first or this throws.
     */
    private static Quest quest(long id) {
        Quest quest = new Quest(id);
        ServerQuestFile.INSTANCE.addQuest(quest);
        return quest;
    }

    /** Creates a task of a registered type in the quest, reading its settings as a quest file would. */
    private static Task task(String type, long id, Quest quest, CompoundTag settings) {
        // TYPES.get returns null for a type that was never registered, so this throws unless
        // loadFtbQuests ran first. A null settings tag leaves the task's defaults untouched.
        Task task = TaskTypes.TYPES.get(ResourceLocation.fromNamespaceAndPath("elnovan", type)).createTask(id, quest);
        if (settings != null) task.readData(settings, null);
        quest.addTask(task);
        return task;
    }

    private static CompoundTag tag(String key, String value) {
        CompoundTag tag = new CompoundTag();
        tag.putString(key, value);
        return tag;
    }

    /**
     * Team data is looked up by the player's UUID and created on first use, so the first call in a
     * test starts from no progress.
     */
    private TeamData team() {
        return ServerQuestFile.INSTANCE.getOrCreateTeamData(player.getUUID());
    }

    /**
     * Submits a fixed signature. The tests need it only to count as signed, which the hasSignature
     * check in the order 2 test relies on.
     */
    private void sign() {
        PacketDistributor.sendToServer(new SaveGuildSignaturePayload(new GuildSignatureData(List.of(6, 80, 9, 84))));
        host.tick(1);
    }

    /** Accepts and turns in the rank F ore commission with the ore in the inventory. */
    private void turnInOreTask() {
        host.command(player, "/tensuraguild task add " + GuildTaskDefinitions.COLLECT_5_MAGIC_ORE_SHARDS);
        PacketDistributor.sendToServer(new AcceptGuildTaskPayload(GuildTaskDefinitions.COLLECT_5_MAGIC_ORE_SHARDS));
        host.tick(1);
        // The shards are added only after the accept has been handled, then handed in with the
        // turn-in payload.
        player.getInventory().add(new ItemStack(item("tensura:magic_ore_shard"), 5));
        PacketDistributor.sendToServer(new CompleteGuildTaskPayload(GuildTaskDefinitions.COLLECT_5_MAGIC_ORE_SHARDS));
        host.tick(1);
    }

    /** The operator command gives the looked-at dwarf the flower task; the player accepts and submits it. */
    private void turnInDwarfTask(DwarfEntity dwarf) {
        host.command(player, "/tensuraguild dwarf task set " + DwarfTaskDefinitions.HIPOKUTE_FLOWER_TASK);
        PacketDistributor.sendToServer(new DwarfTaskActionPayload(DwarfTaskActionPayload.Action.ACCEPT, dwarf.getId()));
        host.tick(1);
        // Checking the accept here means a failed accept shows up at this point rather than later
        // as a failed submit.
        assertTrue(player.getData(GuildAttachments.DWARF_TASK).hasActiveTask());
        // A full stack of 64 flowers is given before submitting; the following check requires
        // exactly one completed dwarf task.
        player.getInventory().add(new ItemStack(item("tensura:hipokute_flower"), 64));
        PacketDistributor.sendToServer(new DwarfTaskActionPayload(DwarfTaskActionPayload.Action.SUBMIT, dwarf.getId()));
        host.tick(1);
        assertEquals(1, player.getData(GuildAttachments.DWARF_TASK_PROGRESS).completedTasks());
    }

    /** A dwarf two blocks ahead of the player, who faces south (+z) by default. */
    private DwarfEntity spawnDwarf() {
        DwarfEntity dwarf = HumanEntityTypes.DWARF.get().create(player.level());
        // moveTo also sets yaw and pitch, both to zero here.
        dwarf.moveTo(player.getX(), player.getY(), player.getZ() + 2, 0.0F, 0.0F);
        player.level().addFreshEntity(dwarf);
        return dwarf;
    }

    /** Uses the scroll as the host does (item use starts it), holds it for some ticks and releases it. */
    private void useScroll(int ticks) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TensuraItems.CHARACTER_RESET_SCROLL));
        player.getItemInHand(InteractionHand.MAIN_HAND).use(player.level(), player, InteractionHand.MAIN_HAND);
        // use must start item use, otherwise the release below would do nothing and the caller's
        // checks would test an unchanged player.
        assertTrue(player.isUsingItem());
        host.tick(ticks);
        // Releasing is what triggers the scroll; the tick count before it decides whether the hold
        // was long enough.
        player.releaseUsingItem();
    }

    /**
     * Walks the payloads sent to the player from newest to oldest and returns the newest one of
     * the given type, failing the test if there is none.
     */
    private <T extends CustomPacketPayload> T last(Class<T> type) {
        List<CustomPacketPayload> sent = PacketDistributor.sentTo(player);
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i))) return type.cast(sent.get(i));
        }
        throw new AssertionError("nothing of " + type.getSimpleName() + " sent");
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }
}
