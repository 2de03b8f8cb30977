/*
 * Boots a test host with a server, one logged-in player and a client, then drives the guild's join
 * flow end to end. It checks the registered content, walks Yuuki's intro dialogue with clicks and
 * keys, and signs the member list. It also covers Yuuki's menu, her one-speaker-at-a-time lock and
 * party friendly fire. Each test gets a fresh GuildTestHost through the instance field. Server
 * work only becomes visible after host.tick, which is why most actions are followed by a tick
 * before the asserts. Payloads the server sent to a player are read back from
 * PacketDistributor.sentTo.
 */
package com.elnovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.elnovan.client.screen.AdventurerGuildJoinListScreen;
import com.elnovan.client.screen.GuildShopScreen;
import com.elnovan.client.screen.GuildTaskBoardScreen;
import com.elnovan.client.screen.YuukiDialogueScreen;
import com.elnovan.config.GuildConfig;
import com.elnovan.data.DwarfTaskDefinitions;
import com.elnovan.data.GuildMemberData;
import com.elnovan.data.GuildPartyService;
import com.elnovan.data.GuildReputationShopDefinitions;
import com.elnovan.data.GuildSignatureData;
import com.elnovan.data.GuildTaskDefinitions;
import com.elnovan.dialogue.GuildDialogueManager;
import com.elnovan.entity.YuukiKagurazakaEntity;
import com.elnovan.network.OpenDialoguePayload;
import com.elnovan.network.SaveGuildSignaturePayload;
import com.elnovan.registry.GuildAttachments;
import com.elnovan.registry.GuildEntityTypes;
import com.elnovan.registry.GuildItems;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

class GuildJoinTest {
    /**
     * GLFW key codes handed to keyPressed: Space is 32, Escape is 256 and Enter is 257.
     */
    private static final int KEY_SPACE = 32;
    private static final int KEY_ENTER = 257;
    private static final int KEY_ESCAPE = 256;

    private final GuildTestHost host = new GuildTestHost();

    @Test
    void loadingRegistersContentAndLoadsShippedData() throws Exception {
        // Counts only registry keys in the mod's namespace, so vanilla entries never affect these
        // totals.
        assertEquals(2, modIds(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(1, modIds(BuiltInRegistries.BLOCK));
        assertEquals(5, modIds(BuiltInRegistries.ITEM));
        assertEquals(1, modIds(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(1, modIds(BuiltInRegistries.STRUCTURE_TYPE));
        assertEquals(3, modIds(BuiltInRegistries.STRUCTURE_PROCESSOR));
        assertNotNull(GuildAttachments.GUILD_SIGNATURE.get());
        // This rule being on is what gives a member the bracketed rank prefix before their name in
        // the join test.
        assertTrue(host.server.overworld().getGameRules().getBoolean(GuildGameRules.SHOW_GUILD_PREFIX));
        assertEquals(72000, GuildConfig.COMMISSION_TIME_LIMIT_TICKS.get());

        // Attributes: a Yuuki built from her type has the attribute set the mod put in.
        assertTrue(DefaultAttributes.hasSupplier(GuildEntityTypes.LAPLACE.get()));
        // Creating the entity from its registered type is enough to read the max health from the
        // attribute set registered for it.
        assertEquals(600.0F, GuildEntityTypes.YUUKI_KAGURAZAKA.get().create(host.server.overworld()).getMaxHealth());

        // Creative tabs are looked up by their vanilla keys so that the spawn eggs, the spawner
        // and the map can be checked in their expected tabs.
        CreativeModeTab eggs = BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.SPAWN_EGGS.location());
        CreativeModeTab tools = BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.TOOLS_AND_UTILITIES.location());
        assertTrue(eggs.contains(new ItemStack(GuildItems.YUUKI_KAGURAZAKA_SPAWN_EGG.get())));
        assertTrue(eggs.contains(new ItemStack(GuildItems.LAPLACE_SPAWN_EGG.get())));
        assertTrue(eggs.contains(new ItemStack(GuildItems.YUUKI_KAGURAZAKA_SPAWNER.get())));
        assertTrue(tools.contains(new ItemStack(GuildItems.ADVENTURER_GUILD_MAP.get())));

        // Every payload class of the mod is registered in some direction.
        File dir = new File(OpenDialoguePayload.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        int payloads = 0;
        for (String file : new File(dir, "com/elnovan/network").list()) {
            Class<?> type = Class.forName("com.elnovan.network." + file.replace(".class", ""));
            // Interfaces are skipped, so only concrete payload classes are counted; each one must
            // expose a static TYPE field or getField throws and the test fails.
            if (CustomPacketPayload.class.isAssignableFrom(type) && !type.isInterface()) {
                CustomPacketPayload.Type<?> id = (CustomPacketPayload.Type<?>) type.getField("TYPE").get(null);
                // A payload passes if it is registered in either direction; the file name is the
                // failure message, so a failing assert names the class.
                assertTrue(PayloadRegistrar.toServer(id.id()) != null || PayloadRegistrar.toClient(id.id()) != null, file);
                payloads++;
            }
        }
        // Every concrete payload class found in the package is counted, so adding or removing one
        // without updating this number fails the test.
        assertEquals(20, payloads);

        Set<String> branches = new TreeSet<>();
        // Collects the names of the root command's direct children into a sorted set, so the check
        // ignores the order in which they were registered.
        host.server.getCommands().getDispatcher().getRoot().getChild("tensuraguild").getChildren()
                .forEach(node -> branches.add(node.getName()));
        assertEquals(Set.of("dialogue", "dwarf", "guild", "task"), branches);

        // The intro has three lines, which is why the escape test needs six clicks to get past it.
        assertEquals(3, GuildDialogueManager.get(YuukiKagurazakaEntity.INTRO_DIALOGUE).lines().size());
        assertTrue(GuildTaskDefinitions.contains(GuildTaskDefinitions.KILL_5_SLIMES));
        assertTrue(DwarfTaskDefinitions.contains(DwarfTaskDefinitions.HIPOKUTE_FLOWER_TASK));
        // Reputation shop pools depend on rank: rank F offers two entries and rank S offers one.
        assertEquals(2, GuildReputationShopDefinitions.poolForRank("F").size());
        assertEquals(1, GuildReputationShopDefinitions.poolForRank("S").size());
    }

    @Test
    void joiningThroughYuukiSignsTheListAndMakesAMember() {
        YuukiKagurazakaEntity yuuki = spawnYuuki();
        // Interacting on the server and ticking once delivers the open-dialogue payload, so the
        // client screen is only there after the tick.
        host.player.interactOn(yuuki, InteractionHand.MAIN_HAND);
        host.tick(1);
        YuukiDialogueScreen intro = assertInstanceOf(YuukiDialogueScreen.class, host.client.screen);
        assertTrue(yuuki.isInDialogue());

        // A click finishes the typing line, the next click moves on; Space and Enter do the same.
        intro.mouseClicked(10, 10, 0);
        assertTrue(shown().contains("Oh, a new face."), shown());
        intro.mouseClicked(10, 10, 0);
        // The click before this moved on to line two, and Space finishes typing it at once.
        intro.keyPressed(KEY_SPACE, 0, 0);
        assertTrue(shown().contains("I am Yuuki Kagurazaka"), shown());
        intro.keyPressed(KEY_ENTER, 0, 0);
        // Sixty ticks let line three finish typing on its own, without any key press.
        host.tick(60);
        assertTrue(shown().contains("sign the member list"), shown());
        // Enter on the last finished line ends the intro and opens the member list screen.
        intro.keyPressed(KEY_ENTER, 0, 0);

        AdventurerGuildJoinListScreen list = assertInstanceOf(AdventurerGuildJoinListScreen.class, host.client.screen);
        sign(list, true);
        // Fifteen ticks give the signature payload time to reach the server and the member data
        // time to sync back to the client.
        host.tick(15);
        GuildMemberData member = host.player.getData(GuildAttachments.GUILD_MEMBER);
        assertTrue(host.player.getData(GuildAttachments.GUILD_SIGNATURE).hasSignature());
        // This player is the first to sign, so they get number 1; the client's own copy must match
        // the server's.
        assertEquals(1, member.memberNumber());
        assertEquals(1, host.client.player.getData(GuildAttachments.GUILD_MEMBER).memberNumber());
        // The origin biome is the biome at the spot where the player signed, here the plains
        // around the test spawn.
        assertEquals(Biomes.PLAINS.location().toString(), member.originBiome().orElseThrow());
        assertEquals("[" + Component.translatable("screen.elnovan.guild.free_guild").getString() + "]Player",
                host.player.getDisplayName().getString());
        // Yuuki stays locked while the list screen plays its exit, until the closing line is
        // finished.
        assertTrue(yuuki.isInDialogue());

        // After the exit animation the final line shows; finishing it releases Yuuki.
        host.tick(40);
        YuukiDialogueScreen thanks = assertInstanceOf(YuukiDialogueScreen.class, host.client.screen);
        thanks.mouseClicked(10, 10, 0);
        assertTrue(shown().contains("Thank you for signing"), shown());
        thanks.mouseClicked(10, 10, 0);
        // The second click ends the dialogue and closes the screen; the server frees Yuuki only on
        // the next tick.
        assertNull(host.client.screen);
        host.tick(1);
        assertFalse(yuuki.isInDialogue());
        // Only a dialogue that was finished is recorded as seen; the escape test checks the
        // opposite case.
        assertTrue(host.player.getData(GuildAttachments.SEEN_DIALOGUES).contains(YuukiKagurazakaEntity.INTRO_DIALOGUE));

        ServerPlayer second = host.login("Second", false);
        // A second player signs by sending the payload directly; member numbers follow signing
        // order, so this one gets 2.
        PacketDistributor.sendToServerAs(second, new SaveGuildSignaturePayload(new GuildSignatureData(List.of(6, 80, 9, 84))));
        host.tick(1);
        assertEquals(2, second.getData(GuildAttachments.GUILD_MEMBER).memberNumber());
    }

    @Test
    void escapeFreesYuukiAndASinglePointSignatureIsRefused() {
        YuukiKagurazakaEntity yuuki = spawnYuuki();
        host.player.interactOn(yuuki, InteractionHand.MAIN_HAND);
        host.tick(1);
        // Escape closes the intro before it ends, which frees Yuuki and leaves the intro unseen.
        host.client.screen.keyPressed(KEY_ESCAPE, 0, 0);
        assertNull(host.client.screen);
        host.tick(1);
        assertFalse(yuuki.isInDialogue());

        // Closing did not mark the intro seen, so she offers it again.
        host.player.interactOn(yuuki, InteractionHand.MAIN_HAND);
        host.tick(1);
        // Each of the three intro lines takes two clicks, one to finish typing and one to move on,
        // so six clicks reach the member list.
        for (int i = 0; i < 6; i++) host.client.screen.mouseClicked(10, 10, 0);
        AdventurerGuildJoinListScreen list = assertInstanceOf(AdventurerGuildJoinListScreen.class, host.client.screen);
        // Without a drag the stroke has only one point, so confirming does not save it; after 60
        // ticks nothing is stored and the list stays open with Yuuki still locked.
        sign(list, false);
        host.tick(60);
        assertFalse(host.player.getData(GuildAttachments.GUILD_SIGNATURE).hasSignature());
        assertTrue(yuuki.isInDialogue());

        // The server refuses a one-point signature sent straight to it, too.
        PacketDistributor.sendToServer(new SaveGuildSignaturePayload(new GuildSignatureData(List.of(10, 80))));
        host.tick(1);
        assertFalse(host.player.getData(GuildAttachments.GUILD_SIGNATURE).hasSignature());
        // A member number of 0 means the player never joined.
        assertEquals(0, host.player.getData(GuildAttachments.GUILD_MEMBER).memberNumber());

        list.keyPressed(KEY_ESCAPE, 0, 0);
        assertNull(host.client.screen);
        host.tick(1);
        assertFalse(yuuki.isInDialogue());
    }

    @Test
    void aMemberOpensTheGuildMenuAndOthersWaitTheirTurn() {
        // Signs first by payload so that this player is a member and gets Yuuki's menu instead of
        // the intro.
        PacketDistributor.sendToServer(new SaveGuildSignaturePayload(new GuildSignatureData(List.of(6, 80, 9, 84))));
        host.tick(1);
        YuukiKagurazakaEntity yuuki = spawnYuuki();
        ServerPlayer other = host.login("Other", false);
        // Clears what the other player has received so far, so the checks below only see payloads
        // caused by their interactions.
        PacketDistributor.sentTo(other).clear();

        openMenu(yuuki);
        String menu = shown();
        for (String option : List.of("shop", "tasks", "none")) {
            assertTrue(menu.contains(Component.translatable("screen.elnovan.dialogue.option." + option).getString()), menu);
        }
        other.interactOn(yuuki, InteractionHand.MAIN_HAND);
        // While Yuuki is talking to the host player, the other player's interaction sends them no
        // dialogue.
        assertTrue(PacketDistributor.sentTo(other).stream().noneMatch(OpenDialoguePayload.class::isInstance));

        clickOption(0);
        assertInstanceOf(GuildShopScreen.class, host.client.screen);
        // The shop keeps Yuuki locked until that screen is closed.
        assertTrue(yuuki.isInDialogue());
        host.client.screen.onClose();
        host.tick(1);
        assertFalse(yuuki.isInDialogue());

        openMenu(yuuki);
        clickOption(1);
        assertInstanceOf(GuildTaskBoardScreen.class, host.client.screen);
        assertTrue(yuuki.isInDialogue());
        host.client.screen.onClose();
        host.tick(1);

        openMenu(yuuki);
        // The third option ("none") closes the screen and releases Yuuki, after which the other
        // player's interaction opens a dialogue for them.
        clickOption(2);
        assertNull(host.client.screen);
        host.tick(1);
        assertFalse(yuuki.isInDialogue());
        other.interactOn(yuuki, InteractionHand.MAIN_HAND);
        assertTrue(PacketDistributor.sentTo(other).stream().anyMatch(OpenDialoguePayload.class::isInstance));
    }

    @Test
    void partyMembersCannotHurtEachOtherButOutsidersCan() {
        ServerPlayer ally = host.login("Ally", false);
        ServerPlayer outsider = host.login("Outsider", false);
        GuildPartyService.createParty(host.player, "Alpha");
        // The lowercase name still finds the party "Alpha", so joining is not case-sensitive.
        GuildPartyService.requestJoin(ally, "alpha");
        float health = ally.getHealth();

        // hurt returns false and the health is unchanged when the attacker is in the same party;
        // an outsider's hit does land and takes away the full 4 points.
        assertFalse(ally.hurt(ally.damageSources().playerAttack(host.player), 4.0F));
        assertEquals(health, ally.getHealth());
        assertTrue(ally.hurt(ally.damageSources().playerAttack(outsider), 4.0F));
        assertEquals(health - 4.0F, ally.getHealth());
    }

    /**
     * Creates Yuuki one block along +X from the player, so the interaction is in reach, and adds
     * her to the overworld.
     */
    private YuukiKagurazakaEntity spawnYuuki() {
        YuukiKagurazakaEntity yuuki = GuildEntityTypes.YUUKI_KAGURAZAKA.get().create(host.server.overworld());
        yuuki.moveTo(host.player.getX() + 1.0D, host.player.getY(), host.player.getZ(), 0.0F, 0.0F);
        host.server.overworld().addFreshEntity(yuuki);
        return yuuki;
    }

    /**
     * Opens Yuuki's dialogue and clicks once so her greeting finishes typing and the option
     * buttons are shown.
     */
    private void openMenu(YuukiKagurazakaEntity yuuki) {
        host.player.interactOn(yuuki, InteractionHand.MAIN_HAND);
        host.tick(1);
        assertInstanceOf(YuukiDialogueScreen.class, host.client.screen).mouseClicked(10, 10, 0);
    }

    /** The three 112x18 options stand 5 apart, 18 from the right edge, centred vertically. */
    private void clickOption(int index) {
        int x = host.client.screen.width - 18 - 56;
        int y = (host.client.screen.height - 64) / 2 + 9 + index * 23;
        host.client.screen.mouseClicked(x, y, 0);
    }

    /** Presses in the signature box, drags (or not), releases, and clicks the confirm button. */
    private void sign(AdventurerGuildJoinListScreen list, boolean drag) {
        int left = (list.width - 136) / 2;
        int top = (list.height - 180) / 2;
        list.mouseClicked(left + 10, top + 80, 0);
        if (drag) list.mouseDragged(left + 30, top + 90, 0, 20, 10);
        list.mouseReleased(left + 30, top + 90, 0);
        list.mouseClicked(left + 60, top + 120, 0);
    }

    /**
     * Renders one frame and joins every drawn string with spaces, so a check can find text no
     * matter which string it was drawn in.
     */
    private String shown() {
        return String.join(" ", host.client.renderFrame(0, 0).drawnStrings);
    }

    /**
     * Counts the registry keys whose namespace is the mod id.
     */
    private static int modIds(Registry<?> registry) {
        return (int) registry.keySet().stream().filter(id -> id.getNamespace().equals(TensuraGuild.MOD_ID)).count();
    }
}
