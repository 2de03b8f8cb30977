/*
 * Tests the dwarf commission flow end to end on a GuildTestHost. A server player talks to dwarves
 * and the dialogue screen the server opens on the client is clicked. Results are read from the
 * player's attachments, inventory, dwarf reputation, advancements, chat and the payloads sent to
 * them. The tests cover the built-in miner task, a short data-loaded blacksmith task, cancellation
 * by the dwarf's death, unload or expiry, refusal at negative reputation, the guild map reward and
 * the operator command.
 */
package com.elnovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnovan.client.screen.DwarfTaskDialogueScreen;
import com.elnovan.data.DwarfTaskData;
import com.elnovan.data.DwarfTaskDefinitions;
import com.elnovan.data.DwarfTaskService;
import com.elnovan.data.GuildAdvancementService;
import com.elnovan.data.GuildMemberData;
import com.elnovan.init.GuildStructures;
import com.elnovan.network.DwarfTaskActionPayload;
import com.elnovan.network.DwarfTaskActionPayload.Action;
import com.elnovan.network.OpenDwarfTaskDialoguePayload;
import com.elnovan.network.OpenDwarfTaskDialoguePayload.Mode;
import com.elnovan.registry.GuildAttachments;
import com.elnovan.registry.GuildItems;
import com.google.gson.JsonParser;
import io.github.manasmods.tensura.entity.human.DwarfEntity;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.registry.villager.TensuraVillagers;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class DwarfTaskTest {
    /**
     * The built-in miner task; the first test expects it to need 20 shards.
     */
    private static final ResourceLocation MINER_TASK = DwarfTaskDefinitions.MINER_MAGIC_ORE_SHARDS_TASK;
    private static final ResourceLocation TEST_TASK = ResourceLocation.fromNamespaceAndPath("elnovan", "test_quick_task");

    private final GuildTestHost host = new GuildTestHost();
    private final ServerPlayer player = host.player;
    private final Item shard = tensura("magic_ore_shard");

    {
        // Empties the record of payloads sent to this player before each test, so dialogues() sees
        // only the ones the test caused.
        PacketDistributor.sentTo(player).clear();
    }

    private static Item tensura(String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("tensura", path));
    }

    /** A dwarf with the given profession three blocks in front of the player (who faces +z). */
    private DwarfEntity dwarf(VillagerProfession profession) {
        DwarfEntity dwarf = HumanEntityTypes.DWARF.get().create(player.serverLevel());
        dwarf.setProfession(profession);
        dwarf.moveTo(player.getX(), player.getY(), player.getZ() + 3, 180.0F, 0.0F);
        player.serverLevel().addFreshEntity(dwarf);
        // Yaw 0 faces +z toward the dwarf and pitch 20 looks slightly down. The operator test
        // turns the player to yaw 180 to lose sight of it.
        player.setYRot(0.0F);
        player.setXRot(20.0F);
        return dwarf;
    }

    /** The client's copy of a server dwarf (same id, UUID and profession), as the client level would hold it. */
    private DwarfEntity clientCopy(DwarfEntity dwarf) {
        DwarfEntity copy = HumanEntityTypes.DWARF.get().create(host.client.level);
        copy.setId(dwarf.getId());
        copy.setUUID(dwarf.getUUID());
        copy.setProfession(dwarf.getProfession());
        copy.moveTo(dwarf.getX(), dwarf.getY(), dwarf.getZ());
        host.client.level.addEntity(copy);
        host.tick(1);
        return copy;
    }

    /**
     * What the marker predicate registered by GuildClientEvents answers for the client's copies. The icon itself
     * cannot be drawn here: DwarfTaskMarkers.render calls the real LWJGL GL11.glIsEnabled, which needs a GL context.
     */
    private boolean markerShown(DwarfEntity clientDwarf) {
        return DwarfTaskService.shouldShowMarker(host.client.player, clientDwarf);
    }

    /**
     * Ticks so the dialogue the server sent opens, completes its line with a first click, then clicks its first option
     * and ticks so the server handles it (and a reply opens); returns what was shown between the clicks.
     */
    private String clickPrimaryOption() {
        host.tick(1);
        DwarfTaskDialogueScreen screen = assertInstanceOf(DwarfTaskDialogueScreen.class, host.client.screen);
        screen.mouseClicked(300, 105, 0);
        // Renders one frame with the mouse at the click point and joins the drawn strings by
        // newlines, so callers can search the result with contains.
        String shown = String.join("\n", host.client.renderFrame(300, 105).drawnStrings);
        screen.mouseClicked(300, 105, 0);
        host.tick(1);
        return shown;
    }

    private static String text(ServerPlayer player) {
        // Joins all chat the player has received so far by newlines; tests clear receivedMessages
        // when only newer lines matter.
        return String.join("\n", player.receivedMessages.stream().map(Component::getString).toList());
    }

    private double dwarfReputation(ServerPlayer player) {
        return TensuraStorages.getPlayerDataFrom(player).getReputation(HumanEntityTypes.DWARF.get());
    }

    private int count(ServerPlayer player, Item item) {
        // Sums the stack sizes of the item over every inventory slot, so split stacks count
        // together: 25 shards minus the 20 handed over gives 5.
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) total += stack.getCount();
        }
        return total;
    }

    private static List<OpenDwarfTaskDialoguePayload> dialogues(ServerPlayer player) {
        // Keeps the open-dialogue payloads sent to the player, in sending order, so getLast is the
        // newest.
        return PacketDistributor.sentTo(player).stream()
                .filter(OpenDwarfTaskDialoguePayload.class::isInstance).map(OpenDwarfTaskDialoguePayload.class::cast).toList();
    }

    /** Loads one data-driven task (it replaces the built-in ones until the next host reloads the data). */
    private static final class QuickTask extends DwarfTaskDefinitions {
        /**
         * The task asks a blacksmith for 3 hipokute flowers within the given number of ticks. It
         * pays one low potion and 4 dwarf reputation, plus a bonus of 2 high potions.
         */
        static void load(int timeLimitTicks) {
            new QuickTask().apply(Map.of(TEST_TASK, JsonParser.parseString("""
                    {"required_item": "tensura:hipokute_flower", "amount": 3, "profession": "tensura:blacksmith",
                     "time_limit_ticks": %d, "reward_item": "tensura:low_potion", "dwarf_reputation": 4,
                     "random_bonus_rewards": [{"item": "tensura:high_potion", "count": 2}]}""".formatted(timeLimitTicks))),
                    null, null);
        }
    }

    private void act(Action action, DwarfEntity dwarf) {
        // Sends the action as the client would, bypassing the dialogue screen, and ticks once so
        // the server handles it.
        PacketDistributor.sendToServer(new DwarfTaskActionPayload(action, dwarf.getId()));
        host.tick(1);
    }

    @Test
    void minerDwarfOffersAcceptsAndPaysThroughTheDialogue() {
        DwarfEntity dwarf = dwarf(TensuraVillagers.MINER);
        DwarfEntity clientDwarf = clientCopy(dwarf);
        // A miner dwarf with an offer shows the marker on the client.
        assertTrue(markerShown(clientDwarf));
        player.setData(GuildAttachments.GUILD_MEMBER, GuildMemberData.EMPTY.withMemberNumber(1));

        // Talking to the dwarf consumes the interaction and sends the offer dialogue, which
        // clickPrimaryOption opens and accepts.
        assertEquals(InteractionResult.CONSUME, player.interactOn(dwarf, InteractionHand.MAIN_HAND));
        String offer = clickPrimaryOption();
        assertTrue(offer.contains("I am short of magic ore shards") && offer.contains("Accept"), offer);
        assertNull(host.client.screen);
        DwarfTaskData task = player.getData(GuildAttachments.DWARF_TASK);
        assertEquals(MINER_TASK, task.taskId().orElseThrow());
        assertEquals(20, task.requiredCount());
        assertTrue(text(player).contains("Commission accepted"));
        // The marker is still shown while the commission is active.
        assertTrue(markerShown(clientDwarf));

        // 25 shards against a requirement of 20 should leave 5 after handing over.
        player.getInventory().add(new ItemStack(shard, 25));
        player.receivedMessages.clear();
        player.interactOn(dwarf, InteractionHand.MAIN_HAND);
        assertTrue(clickPrimaryOption().contains("Hand over"));

        assertEquals(5, count(player, shard));
        assertEquals(1, count(player, tensura("pure_magisteel_pickaxe")));
        // From a fresh player, the miner task here yields 5.0 dwarf reputation, 10 guild
        // experience, some reputation coins and the craftsman's request advancement.
        assertEquals(5.0, dwarfReputation(player));
        assertEquals(10, player.getData(GuildAttachments.GUILD_LEVEL).totalExperience());
        assertTrue(player.getData(GuildAttachments.REPUTATION_COINS) > 0);
        assertTrue(player.getAdvancements().getOrStartProgress(
                host.server.getAdvancements().get(GuildAdvancementService.CRAFTSMANS_REQUEST)).isDone());
        assertFalse(player.getData(GuildAttachments.DWARF_TASK).hasActiveTask());
        assertTrue(text(player).contains("Commission completed"));
        // After completion the marker is no longer shown.
        assertFalse(markerShown(clientDwarf));
    }

    @Test
    void submitWithoutTheItemsReopensWithWhatIsNeededThenPaysTheRandomBonus() {
        // A 1000-tick limit keeps the quick task from expiring during this test.
        QuickTask.load(1000);
        DwarfEntity dwarf = dwarf(TensuraVillagers.BLACKSMITH);
        player.interactOn(dwarf, InteractionHand.MAIN_HAND);
        // The first interaction sends an OFFER dialogue, and the next click accepts it.
        assertEquals(Mode.OFFER, dialogues(player).getLast().mode());
        clickPrimaryOption();
        player.getInventory().add(new ItemStack(tensura("hipokute_flower"), 3));
        player.interactOn(dwarf, InteractionHand.MAIN_HAND);
        // Two of the flowers are gone before 'Hand over' is clicked.
        player.getInventory().getSelected().shrink(2);

        // Handing over 1 of 3 flowers does not complete the task. The server reopens the dialogue
        // in ACTIVE mode with held 1 and required 3, and the task stays active.
        assertTrue(clickPrimaryOption().contains("Hand over"));
        OpenDwarfTaskDialoguePayload reopened = dialogues(player).getLast();
        assertEquals(Mode.ACTIVE, reopened.mode());
        assertEquals(1, reopened.heldCount());
        assertEquals(3, reopened.requiredCount());
        assertInstanceOf(DwarfTaskDialogueScreen.class, host.client.screen);
        assertTrue(player.getData(GuildAttachments.DWARF_TASK).hasActiveTask());

        // Adding 2 brings the held count back to 3, enough to complete.
        player.getInventory().add(new ItemStack(tensura("hipokute_flower"), 2));
        player.interactOn(dwarf, InteractionHand.MAIN_HAND);
        assertTrue(clickPrimaryOption().contains("Hand over"));
        assertEquals(0, count(player, tensura("hipokute_flower")));
        // Both the reward and the bonus arrive, one low potion and two high potions, and
        // reputation rises by the task's 4.
        assertEquals(1, count(player, tensura("low_potion")));
        assertEquals(2, count(player, tensura("high_potion")));
        assertEquals(4.0, dwarfReputation(player));
    }

    @Test
    void dwarfDeathClearsTheTaskAndExpiryCostsDoubleTheReputation() {
        // A 40-tick limit lets the second task expire within the 60 ticks run below.
        QuickTask.load(40);
        DwarfEntity doomed = dwarf(TensuraVillagers.BLACKSMITH);
        player.interactOn(doomed, InteractionHand.MAIN_HAND);
        act(Action.ACCEPT, doomed);
        // Killing the dwarf clears the accepted task and tells the player at once, with no tick in
        // between.
        doomed.kill();
        assertFalse(player.getData(GuildAttachments.DWARF_TASK).hasActiveTask());
        assertTrue(text(player).contains("The dwarf of your commission is gone"));

        DwarfEntity dwarf = dwarf(TensuraVillagers.BLACKSMITH);
        player.interactOn(dwarf, InteractionHand.MAIN_HAND);
        act(Action.ACCEPT, dwarf);
        host.tick(60);
        assertFalse(player.getData(GuildAttachments.DWARF_TASK).hasActiveTask());
        assertTrue(text(player).contains("Your dwarf commission expired"));
        // Expiry costs twice the task's 4 reputation: 0 minus 8 gives -8.0.
        assertEquals(-8.0, dwarfReputation(player));
        // The dwarf keeps the expired task as its cooldown task.
        assertTrue(dwarf.getData(GuildAttachments.DWARF_TASK_OFFER).cooldownTaskId().isPresent());
        // The offer rests for three game days (72000 ticks) from the expiry, within the last 60 ticks.
        long rest = dwarf.getData(GuildAttachments.DWARF_TASK_OFFER).cooldownUntil() - player.serverLevel().getGameTime();
        assertTrue(rest > 72000 - 60 && rest <= 72000, "cooldown " + rest);
    }

    @Test
    void aTaskDroppedWhileItsDwarfIsUnloadedFreesTheOfferForOthers() {
        DwarfEntity dwarf = dwarf(TensuraVillagers.MINER);
        player.interactOn(dwarf, InteractionHand.MAIN_HAND);
        act(Action.ACCEPT, dwarf);
        // Saves the dwarf, offer included, before unloading so the same dwarf can be restored
        // later.
        CompoundTag saved = dwarf.saveWithoutId(new CompoundTag());
        dwarf.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        // After 20 ticks the player's task has been dropped because its dwarf is gone.
        host.tick(20);
        assertFalse(player.getData(GuildAttachments.DWARF_TASK).hasActiveTask());
        assertTrue(text(player).contains("The dwarf of your commission is gone"));

        DwarfEntity reloaded = HumanEntityTypes.DWARF.get().create(player.serverLevel());
        reloaded.load(saved);
        player.serverLevel().addFreshEntity(reloaded);
        ServerPlayer other = host.login("Other", false);
        // A second player accepts from the reloaded dwarf; getting the miner task shows the
        // dropped commission no longer holds the offer.
        PacketDistributor.sendToServerAs(other, new DwarfTaskActionPayload(Action.ACCEPT, reloaded.getId()));
        host.tick(1);
        assertEquals(MINER_TASK, other.getData(GuildAttachments.DWARF_TASK).taskId().orElseThrow());
    }

    @Test
    void negativeReputationGetsARefusalLineAndADwarfWithNothingToOfferIsLeftAlone() {
        // The eighteen translated refusal lines, refuse.1 to refuse.18; the test accepts any of
        // them.
        List<String> refusals = IntStream.rangeClosed(1, 18)
                .mapToObj(i -> Component.translatable("dialogue.elnovan.dwarf_task.refuse." + i).getString()).toList();
        DwarfEntity idle = dwarf(TensuraVillagers.BLACKSMITH);
        assertFalse(markerShown(clientCopy(idle)));
        // A blacksmith with nothing to offer lets the interaction pass, with no dialogue and no
        // chat.
        assertEquals(InteractionResult.PASS, player.interactOn(idle, InteractionHand.MAIN_HAND));
        assertTrue(dialogues(player).isEmpty());
        assertTrue(player.receivedMessages.isEmpty());

        ITensuraPlayer tensura = TensuraStorages.getPlayerDataFrom(player);
        // At dwarf reputation -1 the miner refuses: no marker, no dialogue, only a refusal line in
        // chat.
        tensura.setReputation(HumanEntityTypes.DWARF.get(), -1);
        tensura.markDirty();
        DwarfEntity miner = dwarf(TensuraVillagers.MINER);
        assertFalse(markerShown(clientCopy(miner)));
        player.interactOn(miner, InteractionHand.MAIN_HAND);
        assertTrue(refusals.contains(player.receivedMessages.getLast().getString()));
        assertTrue(dialogues(player).isEmpty());
        // Sending ACCEPT directly is refused too: a second refusal line makes two messages, and no
        // task starts.
        act(Action.ACCEPT, miner);
        assertEquals(2, player.receivedMessages.size());
        assertTrue(refusals.contains(player.receivedMessages.getLast().getString()));
        assertFalse(player.getData(GuildAttachments.DWARF_TASK).hasActiveTask());
    }

    @Test
    void guildMapIsOfferedAfterTheConfiguredCompletionsAndLocatesThePlacedGuild() {
        DwarfEntity dwarf = null;
        // Three completed miner commissions, each with a fresh dwarf and exactly 20 shards, reach
        // the count after which the guild map is offered.
        for (int i = 0; i < 3; i++) {
            dwarf = dwarf(TensuraVillagers.MINER);
            player.interactOn(dwarf, InteractionHand.MAIN_HAND);
            clickPrimaryOption();
            player.getInventory().add(new ItemStack(shard, 20));
            player.interactOn(dwarf, InteractionHand.MAIN_HAND);
            clickPrimaryOption();
        }
        // The third completion's reply is the GUILD_MAP_REWARD dialogue instead of closing.
        assertEquals(Mode.GUILD_MAP_REWARD, dialogues(player).getLast().mode());
        assertInstanceOf(DwarfTaskDialogueScreen.class, host.client.screen);
        String offer = clickPrimaryOption();
        assertTrue(offer.contains("Take this map to the") && offer.contains("Claim the map"), offer);
        // Claiming through the dialogue gives one map; sending CLAIM_GUILD_MAP again leaves the
        // count at one.
        assertEquals(1, count(player, GuildItems.ADVENTURER_GUILD_MAP.get()));
        assertTrue(text(player).contains("You received the guild map"));
        act(Action.CLAIM_GUILD_MAP, dwarf);
        assertEquals(1, count(player, GuildItems.ADVENTURER_GUILD_MAP.get()));

        // Selects the hotbar slot holding the map so it is in the main hand.
        for (int slot = 0; slot < 9; slot++) {
            if (player.getInventory().getItem(slot).is(GuildItems.ADVENTURER_GUILD_MAP.get())) player.getInventory().selected = slot;
        }
        ItemStack blank = player.getMainHandItem();
        // With no guild structure placed yet, the search fails: no action is consumed and no
        // filled map appears.
        assertFalse(blank.use(player.serverLevel(), player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(0, count(player, Items.FILLED_MAP));

        // After placing the guild at 320,70,-160, using the map turns the last blank into a filled
        // map whose marker sits at x 320 and z -160.
        player.serverLevel().placeStructure(GuildStructures.ADVENTURER_GUILD, new BlockPos(320, 70, -160));
        ItemStack map = blank.use(player.serverLevel(), player, InteractionHand.MAIN_HAND).getObject();
        assertTrue(map.is(Items.FILLED_MAP));
        assertTrue(blank.isEmpty());
        assertEquals("Adventurers' Guild Map", map.get(DataComponents.ITEM_NAME).getString());
        var target = map.get(DataComponents.MAP_DECORATIONS).decorations().values().iterator().next();
        assertEquals(320, target.x());
        assertEquals(-160, target.z());
    }

    @Test
    void operatorSetsAndClearsTheOfferOfTheDwarfInSight() {
        DwarfEntity dwarf = dwarf(TensuraVillagers.BLACKSMITH);
        String flowers = DwarfTaskDefinitions.HIPOKUTE_FLOWER_TASK.toString();
        // The set command targets the dwarf the player looks at, and its first reply line contains
        // the task id. The next offer then uses the flowers task's offer key.
        assertTrue(host.command(player, "/tensuraguild dwarf task set " + flowers).getFirst().contains(flowers));
        player.interactOn(dwarf, InteractionHand.MAIN_HAND);
        assertEquals("dialogue.elnovan.dwarf_task.dwarf_hipokute_flowers.offer", dialogues(player).getLast().offerKey());

        assertTrue(host.command(player, "/tensuraguild dwarf task clear").getFirst().startsWith("Cleared the commission of"));
        // After clear the dwarf has nothing to offer, so interaction passes, and an unknown task
        // id is rejected.
        assertEquals(InteractionResult.PASS, player.interactOn(dwarf, InteractionHand.MAIN_HAND));
        assertEquals(List.of("Unknown dwarf commission"), host.command(player, "/tensuraguild dwarf task set elnovan:nope"));

        // Turned to yaw 180 the player faces away from the dwarf, so both commands report no dwarf
        // in sight.
        player.setYRot(180.0F);
        assertEquals(List.of("No dwarf in sight"), host.command(player, "/tensuraguild dwarf task set " + flowers));
        assertEquals(List.of("No dwarf in sight"), host.command(player, "/tensuraguild dwarf task clear"));
    }
}
