/*
 * Drives the guild reputation shop through its client screen and payloads, along with the operator
 * commands, dialogue reset and coin rewards around it. The tests check server attachments, the
 * payloads sent to each player and the strings the screen draws. Each test starts its own
 * GuildTestHost and often a second Guest player. Purchases are made either by clicking slots,
 * whose window positions are worked out from the panel's logical layout times SHOP_SCALE, or by
 * sending purchase and state payloads directly. The common pattern is to act, tick once, then read
 * the newest shop state or payload sent to the player. The last test runs the example server in a
 * child JVM over stdin and stdout.
 */
package com.elnovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnovan.client.screen.GuildShopScreen;
import com.elnovan.client.screen.YuukiDialogueScreen;
import com.elnovan.data.GuildReputationShopDefinitions;
import com.elnovan.data.GuildReputationShopService;
import com.elnovan.data.GuildReputationShopService.ShopEntry;
import com.elnovan.data.DwarfTaskDefinitions;
import com.elnovan.data.GuildTaskDefinitions;
import com.elnovan.dialogue.GuildDialogue;
import com.elnovan.entity.YuukiKagurazakaEntity;
import com.elnovan.network.AcceptGuildTaskPayload;
import com.elnovan.network.BuyGuildShopItemPayload;
import com.elnovan.network.CompleteDialoguePayload;
import com.elnovan.network.CompleteGuildTaskPayload;
import com.elnovan.network.DwarfTaskActionPayload;
import com.elnovan.network.GuildShopLimitReachedPayload;
import com.elnovan.network.GuildShopStatePayload;
import com.elnovan.network.OpenDialoguePayload;
import com.elnovan.network.RequestGuildShopStatePayload;
import com.elnovan.registry.GuildAttachments;
import com.elnovan.registry.GuildEntityTypes;
import com.mojang.blaze3d.platform.InputConstants;

import io.github.manasmods.tensura.entity.human.DwarfEntity;
import io.github.manasmods.tensura.item.misc.MagicTomeItem;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class GuildShopAndCommandsTest {
    /**
     * Logical left edges of the six shop slots inside the panel, in two rows of three; index i
     * here and in SLOT_TOP describe the same slot.
     */
    private static final int[] SLOT_LEFT = {10, 85, 160, 10, 85, 160};
    /**
     * Logical top edges matching SLOT_LEFT: slots 0 to 2 are on the first row, slots 3 to 5 on the
     * second.
     */
    private static final int[] SLOT_TOP = {49, 49, 49, 102, 102, 102};
    /**
     * Factor from the panel's logical units to window coordinates. Click positions are built in
     * logical units, shifted by the panel corner, then multiplied by this.
     */
    private static final float SHOP_SCALE = 1.15F;

    @Test
    void memberOpensShopFromGuildMenuAndBuysAnEntry() {
        // Ten coins are enough for one potion: buying it leaves 8, so the potion costs 2.
        GuildTestHost host = host();
        assertEquals(List.of("Gave 10 reputation coins to 1 player(s)"),
                host.command(host.player, "/tensuraguild guild reputation_coin add Player 10"));
        host.client.setScreen(YuukiDialogueScreen.guildMenu(YuukiKagurazakaEntity.GUILD_MENU_DIALOGUE, -1, new GuildDialogue(List.of()), null));
        // the "shop" option is the top one of the three at the right edge (x 297, y 88 in 427x240)
        host.client.click(300, 90, 0);
        // The tick comes before reading the state so that the reply to opening the shop is among
        // the sent payloads.
        host.tick(1);
        GuildShopScreen shop = assertInstanceOf(GuildShopScreen.class, host.client.screen);
        GuildShopStatePayload state = lastState(host.player);
        // A new member sees rank level 1, with the low potion listed first and the magic ore shard
        // second.
        assertEquals(1, state.rankLevel());
        assertEquals(List.of("tensura:low_potion", "tensura:magic_ore_shard"), state.entries().stream().map(e -> e.item().toString()).toList());
        List<String> drawn = host.client.renderFrame(0, 0).drawnStrings;
        // Only the suffixes x1 and x4 of the drawn amounts are matched; the rest of each string is
        // not checked.
        assertTrue(drawn.stream().anyMatch(s -> s.endsWith(" x1")) && drawn.stream().anyMatch(s -> s.endsWith(" x4")), drawn.toString());

        // Slot 0 is the first entry, the low potion.
        clickSlot(host, 0);
        assertEquals(1, count(host.player, "tensura:low_potion"));
        assertEquals(8, host.player.getData(GuildAttachments.REPUTATION_COINS));
        // The client player's copy changes too, so the new balance was synced and not only stored
        // on the server.
        assertEquals(8, host.client.player.getData(GuildAttachments.REPUTATION_COINS));
        assertEquals(List.of(1, 0), lastState(host.player).purchasedCounts());
        // Buying keeps the same screen instance open instead of replacing it.
        assertSame(shop, host.client.screen);
    }

    @Test
    void shiftBuysInBulkUpToTheLimitThenTheServerRefuses() {
        GuildTestHost host = host();
        host.command(host.player, "/tensuraguild guild reputation_coin add Player 20");
        host.client.setScreen(new GuildShopScreen());
        host.tick(1);
        // Shift stays held for the whole test and is released in finally, so a failed assertion
        // cannot leave it down for later tests.
        InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, true);
        try {
            assertTrue(host.client.renderFrame(0, 0).drawnStrings.stream().anyMatch(s -> s.endsWith(" x8")));
            // With shift held, one click on slot 1 gives 8 shards for 2 coins, 20 down to 18, and
            // uses up that entry's limit.
            clickSlot(host, 1);
            assertEquals(8, count(host.player, "tensura:magic_ore_shard"));
            assertEquals(18, host.player.getData(GuildAttachments.REPUTATION_COINS));

            clickSlot(host, 1);
            // The refusal is the newest payload. Its second value matches the clicked slot here,
            // 1, and slot 0 in the refresh test.
            assertEquals(new GuildShopLimitReachedPayload(1, 1), last(host.player));
            assertEquals(8, count(host.player, "tensura:magic_ore_shard"));
            assertEquals(18, host.player.getData(GuildAttachments.REPUTATION_COINS));

            // Shift on slot 0 buys up to the potion limit in one click: 5 potions for 10 coins, 18
            // down to 8, after which the entry is drawn as Sold out.
            clickSlot(host, 0);
            assertEquals(5, count(host.player, "tensura:low_potion"));
            assertEquals(8, host.player.getData(GuildAttachments.REPUTATION_COINS));
            assertTrue(host.client.renderFrame(0, 0).drawnStrings.contains("Sold out"));
        } finally {
            InputConstants.setKeyDown(InputConstants.KEY_LSHIFT, false);
        }
    }

    @Test
    void nothingIsBoughtWithoutCoinsOrForAnUnreachedRank() {
        GuildTestHost host = host();
        host.client.setScreen(new GuildShopScreen());
        host.tick(1);
        // Old messages are cleared so the list below holds only the reply to this click.
        host.player.receivedMessages.clear();
        // The player has no coins, so the slot 0 purchase is refused with a message and gives no
        // item.
        clickSlot(host, 0);
        assertEquals(0, count(host.player, "tensura:low_potion"));
        assertEquals(List.of("Not enough reputation coins"), messages(host.player));

        ServerPlayer guest = guest(host);
        host.command(host.player, "/tensuraguild guild reputation_coin add Guest 500");
        guest.receivedMessages.clear();
        // As in the tome test, the first two values choose the rank level and the entry. Rank 7 is
        // beyond the guest, so its 500 coins do not help.
        PacketDistributor.sendToServerAs(guest, new BuyGuildShopItemPayload(7, 0, 1));
        host.tick(1);
        assertEquals(List.of("Your rank is too low"), messages(guest));
        assertEquals(0, count(guest, "tensura:wonder_pierrot_mask"));
        assertEquals(500, guest.getData(GuildAttachments.REPUTATION_COINS));
        // Asking for rank 7's state still gets a reply with rank level 1, not the requested 7.
        PacketDistributor.sendToServerAs(guest, new RequestGuildShopStatePayload(7));
        host.tick(1);
        assertEquals(1, lastState(guest).rankLevel());
    }

    @Test
    void shopRefreshStartsANewCycleAndOpenScreensReload() {
        GuildTestHost host = host();
        host.command(host.player, "/tensuraguild guild reputation_coin add Player 100");
        host.client.setScreen(new GuildShopScreen());
        host.tick(1);
        // Five clicks buy the potion limit; the sixth is refused with
        // GuildShopLimitReachedPayload(1, 0).
        for (int i = 0; i < 5; i++) {
            clickSlot(host, 0);
        }
        clickSlot(host, 0);
        assertEquals(new GuildShopLimitReachedPayload(1, 0), last(host.player));

        // In a fresh host the first refresh reports refresh 1, and each refresh counts up,
        // reaching 2 at the end of this test.
        assertEquals(List.of("Reputation shop refreshed (refresh 1)"), host.command(host.player, "/tensuraguild guild shop refresh"));
        host.tick(1);
        // No state was requested after the refresh, yet the newest state shows every count back at
        // zero, so the server pushed it to the open screen.
        assertEquals(List.of(0, 0), lastState(host.player).purchasedCounts());
        clickSlot(host, 0);
        // Five potions from before the refresh plus one after it make six.
        assertEquals(6, count(host.player, "tensura:low_potion"));
        assertEquals(List.of("Reputation shop refreshed (refresh 2)"), host.command(host.player, "/tensuraguild guild shop refresh"));
    }

    @Test
    void experienceCommandRaisesTheRankAndUnlocksItsShopTab() {
        GuildTestHost host = host();
        // 301 experience lifts a new member to rank D.
        assertEquals(List.of("Gave 301 guild experience to 1 player(s)"),
                host.command(host.player, "/tensuraguild guild experience add Player 301"));
        assertEquals("D", host.player.getData(GuildAttachments.GUILD_LEVEL).rank());
        host.client.setScreen(new GuildShopScreen());
        // the third rank tab (D) sits left of the panel
        host.client.click(Math.round((58 - 10) * SHOP_SCALE), Math.round((23 + 49 + 2 * 13 + 5) * SHOP_SCALE), 0);
        // The tab click lands at window point (55, 118). For x, (58 - 10) x 1.15 = 55.2; for y,
        // (23 + 49 + 2 x 13 + 5) x 1.15 = 118.45; both are rounded. Tabs are 13 logical units
        // apart.
        host.tick(1);
        GuildShopStatePayload state = lastState(host.player);
        // Rank D appears as level 3 in the state payload, and its first entry is the medium
        // quality magic crystal.
        assertEquals(3, state.rankLevel());
        assertEquals("tensura:medium_quality_magic_crystal", state.entries().get(0).item().toString());

        // 2000 more, 2301 in total, reaches rank S.
        host.command(host.player, "/tensuraguild guild experience add Player 2000");
        assertEquals("S", host.player.getData(GuildAttachments.GUILD_LEVEL).rank());
        // Amounts below 1 are rejected by the command parser's integer bound before the command
        // runs, so the coin balance stays 0.
        List<String> refused = host.command(host.player, "/tensuraguild guild experience add Player 0");
        assertTrue(refused.get(0).startsWith("Integer must not be less than 1, found 0"), refused.toString());
        assertTrue(host.command(host.player, "/tensuraguild guild reputation_coin add Player 0").get(0).startsWith("Integer must not be less than 1"));
        assertEquals(0, host.player.getData(GuildAttachments.REPUTATION_COINS));
    }

    @Test
    void playersWithoutPermissionCannotRunOperatorCommands() {
        GuildTestHost host = host();
        ServerPlayer guest = guest(host);
        // Each operator command answers the guest with the parser's generic error, the same as an
        // unknown argument, and has no effect.
        for (String command : List.of("guild experience add Guest 500", "guild reputation_coin add Guest 50", "guild shop refresh", "dialogue reset Guest")) {
            assertEquals("Incorrect argument for command", host.command(guest, "/tensuraguild " + command).get(0), command);
        }
        assertEquals(1, guest.getData(GuildAttachments.GUILD_LEVEL).levelIndex());
        assertEquals(0, guest.getData(GuildAttachments.REPUTATION_COINS));
        // The host's refresh still reports refresh 1, which shows the guest's attempt was never
        // counted.
        assertEquals(List.of("Reputation shop refreshed (refresh 1)"), host.command(host.player, "/tensuraguild guild shop refresh"));
    }

    @Test
    void dialogueResetLetsYuukiOfferTheIntroAgain() {
        GuildTestHost host = host();
        ServerPlayer guest = guest(host);
        YuukiKagurazakaEntity yuuki = GuildEntityTypes.YUUKI_KAGURAZAKA.get().create(host.player.level());
        yuuki.setPos(guest.getX() + 1, guest.getY(), guest.getZ());
        host.player.level().addFreshEntity(yuuki);

        // The first interaction sends the intro; completing it marks it as seen.
        guest.interactOn(yuuki, InteractionHand.MAIN_HAND);
        assertEquals(YuukiKagurazakaEntity.INTRO_DIALOGUE, assertInstanceOf(OpenDialoguePayload.class, last(guest)).id());
        PacketDistributor.sendToServerAs(guest, new CompleteDialoguePayload(YuukiKagurazakaEntity.INTRO_DIALOGUE, yuuki.getId()));
        host.tick(1);
        // The payload count is taken before talking again; an unchanged count proves the second
        // interaction sent nothing.
        int sent = PacketDistributor.sentTo(guest).size();
        guest.interactOn(yuuki, InteractionHand.MAIN_HAND);
        assertEquals(sent, PacketDistributor.sentTo(guest).size());

        // After the reset the next interaction adds exactly one payload, and it is the intro.
        assertEquals(List.of("Reset the dialogue of 1 player(s)"), host.command(host.player, "/tensuraguild dialogue reset Guest"));
        guest.interactOn(yuuki, InteractionHand.MAIN_HAND);
        assertEquals(sent + 1, PacketDistributor.sentTo(guest).size());
        assertEquals(YuukiKagurazakaEntity.INTRO_DIALOGUE, assertInstanceOf(OpenDialoguePayload.class, last(guest)).id());
    }

    @Test
    void resultPoolMagicTomeAndUniqueGroupEntriesFollowTheService() {
        GuildTestHost host = host();
        // 2001 experience and 200 coins give access to the higher rank tabs and enough coins for
        // the purchases below.
        host.command(host.player, "/tensuraguild guild experience add Player 2001");
        host.command(host.player, "/tensuraguild guild reputation_coin add Player 200");
        host.client.setScreen(new GuildShopScreen());
        // Rank 6, entry 0 is a result pool: one purchase gives exactly one of two items, and which
        // one it is stays open.
        PacketDistributor.sendToServer(new BuyGuildShopItemPayload(6, 0, 1));
        host.tick(1);
        assertEquals(1, count(host.player, "tensura:pure_magisteel_katana") + count(host.player, "tensura:pure_magisteel_pickaxe"));

        // Rank 4, entry 0 is a magic tome whose skill is one of two options and is already named
        // in the state before buying.
        PacketDistributor.sendToServer(new RequestGuildShopStatePayload(4));
        host.tick(1);
        ShopEntry tome = lastState(host.player).entries().get(0);
        ResourceLocation skill = tome.magicTomeSkill().orElseThrow();
        assertTrue(List.of("tensura:fire_bolt", "tensura:water_blade").contains(skill.toString()), skill.toString());
        PacketDistributor.sendToServer(new BuyGuildShopItemPayload(4, 0, 1));
        host.tick(1);
        // The bought tome carries the skill the state advertised, and it is the only tome in the
        // inventory.
        assertEquals(List.of(skill), host.player.getInventory().items.stream()
                .map(MagicTomeItem::getMagic).filter(magic -> magic != null).map(magic -> magic.getRegistryName()).toList());

        try {
            // All seven test entries are rank F with cost 1 and limit 1; the katana and the short
            // sword share unique_group weapon.
            PreparableReloadListener.reloadNow(new GuildReputationShopDefinitions(), pack(
                    "{\"rank\":\"F\",\"item\":\"tensura:pure_magisteel_katana\",\"cost\":1,\"max_count\":1,\"unique_group\":\"weapon\"}",
                    "{\"rank\":\"F\",\"item\":\"tensura:mithril_short_sword\",\"cost\":1,\"max_count\":1,\"unique_group\":\"weapon\"}",
                    "{\"rank\":\"F\",\"item\":\"tensura:low_potion\",\"cost\":1,\"max_count\":1}",
                    "{\"rank\":\"F\",\"item\":\"tensura:high_potion\",\"cost\":1,\"max_count\":1}",
                    "{\"rank\":\"F\",\"item\":\"tensura:magic_ore_shard\",\"cost\":1,\"max_count\":1}",
                    "{\"rank\":\"F\",\"item\":\"tensura:palm_sapling\",\"cost\":1,\"max_count\":1}",
                    "{\"rank\":\"F\",\"item\":\"tensura:sissie_fin\",\"cost\":1,\"max_count\":1}"));
            PacketDistributor.sendToServer(new RequestGuildShopStatePayload(1));
            host.tick(1);
            List<String> items = lastState(host.player).entries().stream().map(e -> e.item().getPath()).toList();
            // Seven definitions give six listed entries, because only one member of the weapon
            // group is offered.
            assertEquals(6, items.size());
            assertEquals(1, items.stream().filter(id -> id.equals("pure_magisteel_katana") || id.equals("mithril_short_sword")).count(), items.toString());
        } finally {
            // This runs in finally so the test definitions are replaced even when an assertion
            // above fails.
            PreparableReloadListener.reloadNow(new GuildReputationShopDefinitions());
        }
    }

    @Test
    void completedGuildAndDwarfTasksEarnCoins() {
        GuildTestHost host = host();
        host.command(host.player, "/tensuraguild task add " + GuildTaskDefinitions.COLLECT_5_MAGIC_ORE_SHARDS);
        PacketDistributor.sendToServer(new AcceptGuildTaskPayload(GuildTaskDefinitions.COLLECT_5_MAGIC_ORE_SHARDS));
        host.tick(1);
        host.player.getInventory().add(new ItemStack(item("tensura:magic_ore_shard"), 5));
        host.player.receivedMessages.clear();
        PacketDistributor.sendToServer(new CompleteGuildTaskPayload(GuildTaskDefinitions.COLLECT_5_MAGIC_ORE_SHARDS));
        host.tick(1);
        int coins = host.player.getData(GuildAttachments.REPUTATION_COINS);
        // An F commission pays between 5 and 10 coins inclusive, and the same amount is announced
        // in a chat message.
        assertTrue(coins >= 5 && coins <= 10, "coins " + coins);
        assertTrue(messages(host.player).contains("+" + coins + " reputation coins"), messages(host.player).toString());

        DwarfEntity dwarf = HumanEntityTypes.DWARF.get().create(host.player.level());
        dwarf.setPos(host.player.getX(), host.player.getY(), host.player.getZ() + 2);
        host.player.level().addFreshEntity(dwarf);
        host.command(host.player, "/tensuraguild dwarf task set " + DwarfTaskDefinitions.HIPOKUTE_FLOWER_TASK);
        PacketDistributor.sendToServer(new DwarfTaskActionPayload(DwarfTaskActionPayload.Action.ACCEPT, dwarf.getId()));
        host.tick(1);
        assertTrue(host.player.getData(GuildAttachments.DWARF_TASK).hasActiveTask());
        host.player.getInventory().add(new ItemStack(item("tensura:hipokute_flower"), 64));
        PacketDistributor.sendToServer(new DwarfTaskActionPayload(DwarfTaskActionPayload.Action.SUBMIT, dwarf.getId()));
        host.tick(1);
        // The dwarf reward is measured as the increase over the commission coins.
        int earned = host.player.getData(GuildAttachments.REPUTATION_COINS) - coins;
        assertTrue(earned >= 5 && earned <= 10, "dwarf coins " + earned);

        // An E commission, a rank above F, pays no less than an F one.
        for (int i = 0; i < 20; i++) {
            int before = host.player.getData(GuildAttachments.REPUTATION_COINS);
            // The award is called directly twenty times to sample its random range; every payment
            // must fall between 5 and 10.
            GuildReputationShopService.awardGuildTaskCoins(host.player, "E");
            int paid = host.player.getData(GuildAttachments.REPUTATION_COINS) - before;
            assertTrue(paid >= 5 && paid <= 10, "E coins " + paid);
        }
    }

    @Test
    void exampleRunsTypedCommandsInItsOwnJvm() throws Exception {
        // The child process runs this JVM's java binary with the same classpath; its stderr is
        // discarded, so only stdout is read.
        Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "com.elnovan.example.GuildServerExample")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (Writer input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            // Three commands are sent: a valid refresh, an unknown commission id and a misspelled
            // literal tsk. Closing the writer ends the child's input.
            input.write("/tensuraguild task refresh\n/tensuraguild task add elnovan:nope\n/tensuraguild tsk refresh\n");
        }
        List<String> lines;
        // All of stdout is read before waitFor, so the child cannot block on a full output pipe.
        try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            lines = output.lines().toList();
        }
        // Exit code 0 is required even though two of the three commands fail.
        assertEquals(0, process.waitFor());
        String all = String.join("\n", lines);
        assertTrue(lines.stream().anyMatch(l -> l.matches("\\[Player] Commission board refreshed: \\d+ commissions listed")), all);
        assertTrue(lines.contains("[Player] Unknown commission"), all);
        // The misspelled command yields the parser's error context, the characters before the bad
        // token followed by <--[HERE], as well as an Incorrect argument line.
        assertTrue(lines.contains("[Player] ...suraguild tsk refresh<--[HERE]"), all);
        assertTrue(lines.stream().anyMatch(l -> l.equals("[Player] Incorrect argument for command")), all);
    }

    private static GuildTestHost host() {
        GuildTestHost host = new GuildTestHost();
        // player UUIDs come from the names, so what earlier tests sent them is cleared
        PacketDistributor.sentTo(host.player).clear();
        return host;
    }

    /**
     * Logs in a Guest, who the permission test shows cannot run operator commands, and drops
     * payloads already queued to it, as host does for Player.
     */
    private static ServerPlayer guest(GuildTestHost host) {
        ServerPlayer guest = host.login("Guest", false);
        PacketDistributor.sentTo(guest).clear();
        return guest;
    }

    /**
     * Clicks 30 right and 20 below a slot's corner in logical units, then ticks so the purchase is
     * handled. For example, slot 0 lands at ((58 + 10 + 30) x 1.15, (23 + 49 + 20) x 1.15) =
     * (112.7, 105.8).
     */
    private static void clickSlot(GuildTestHost host, int slot) {
        // the panel is centred in the 427x240 window at a 1.15 scale: its logical corner is (58, 23)
        host.client.click((58 + SLOT_LEFT[slot] + 30) * SHOP_SCALE, (23 + SLOT_TOP[slot] + 20) * SHOP_SCALE, 0);
        host.tick(1);
    }

    /**
     * Returns the newest payload of any type sent to the player; it throws an index error if
     * nothing was sent.
     */
    private static Object last(ServerPlayer player) {
        List<?> sent = PacketDistributor.sentTo(player);
        return sent.get(sent.size() - 1);
    }

    /**
     * Returns the newest shop state sent to the player, skipping other payload types, and fails
     * the test if none was sent.
     */
    private static GuildShopStatePayload lastState(ServerPlayer player) {
        List<?> sent = PacketDistributor.sentTo(player);
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i) instanceof GuildShopStatePayload state) {
                return state;
            }
        }
        throw new AssertionError("no shop state sent");
    }

    /**
     * Sums stack sizes in the main inventory list for the given registry id; armour and offhand
     * slots are not part of that list.
     */
    private static int count(ServerPlayer player, String id) {
        return player.getInventory().items.stream()
                .filter(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(id))
                .mapToInt(ItemStack::getCount).sum();
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    private static List<String> messages(ServerPlayer player) {
        return player.receivedMessages.stream().map(c -> c.getString()).toList();
    }

    /**
     * Builds an in-memory ResourceManager that lists the given JSON strings as
     * elnovan:guild_reputation_shop/e0.json, e1.json and so on. Only listResources is overridden;
     * it returns the files under the requested path that pass the filter.
     */
    private static ResourceManager pack(String... entries) {
        // Sorting by the full id string keeps the listing order stable. With ten or more entries
        // e10 would sort before e2, which does not arise for seven.
        Map<ResourceLocation, Resource> files = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (int i = 0; i < entries.length; i++) {
            // The bytes are captured once, and each open of the resource gets a fresh stream over
            // them.
            byte[] bytes = entries[i].getBytes(StandardCharsets.UTF_8);
            files.put(ResourceLocation.fromNamespaceAndPath("elnovan", "guild_reputation_shop/e" + i + ".json"),
                    new Resource("test", () -> new ByteArrayInputStream(bytes)));
        }
        return new ResourceManager() {
            @Override
            public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> result = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
                files.forEach((id, resource) -> {
                    // The trailing slash stops a longer folder name that merely starts with the
                    // requested path from matching.
                    if (id.getPath().startsWith(path + "/") && filter.test(id)) {
                        result.put(id, resource);
                    }
                });
                return result;
            }
        };
    }
}
