/*
 * Drives the guild card screens end to end on a fresh test host per test. Each test makes players
 * members by sending a signature payload, then runs guild commands as chat. It clicks at window
 * coordinates worked out from the screen origins and checks the rendered strings and blits, plus
 * the display names the server builds. A payload reaches the server, and its result reaches the
 * client, only after a tick. For that reason each sent payload is followed by host.tick or by a
 * host.command call, which ticks once. The host is an instance field, so under JUnit's default
 * per-method lifecycle every test starts with its own server and operator.
 */
package com.elnovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.elnovan.client.screen.AdventurerGuildScreen;
import com.elnovan.client.screen.GuildOtherSettingsScreen;
import com.elnovan.client.screen.GuildPartyScreen;
import com.elnovan.client.screen.GuildTaskScreen;
import com.elnovan.client.screen.GuildTitleSettingsScreen;
import com.elnovan.data.DwarfTaskDefinitions;
import com.elnovan.data.DwarfTaskService;
import com.elnovan.data.GuildSignatureData;
import com.elnovan.data.GuildTaskDefinitions;
import com.elnovan.data.GuildTitleData;
import com.elnovan.network.AcceptGuildTaskPayload;
import com.elnovan.network.DwarfTaskActionPayload;
import com.elnovan.network.SaveGuildSignaturePayload;
import com.elnovan.network.SetGuildTitlePayload;
import com.elnovan.registry.GuildAttachments;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;

import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.entity.human.DwarfEntity;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.world.TensuraGameRules;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

class GuildTitleAndCardTest {
    /**
     * The expected prefix is read from the translation key at test time and wrapped in square
     * brackets. The name assertions therefore follow the language file's text rather than a
     * hard-coded word.
     */
    private static final String GUILD = "[" + Component.translatable("screen.elnovan.guild.free_guild").getString() + "]";
    /**
     * Both textures are matched against the locations a rendered frame records as blitted. This is
     * how the test tells which parts of a screen were drawn.
     */
    private static final ResourceLocation BOOKMARK = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/guild_bookmark.png");
    private static final ResourceLocation CARD = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/adventurer_guild_gui.png");
    /**
     * Key codes handed straight to keyPressed: B should close the card, and Backspace deletes one
     * character of the search text.
     */
    private static final int KEY_B = 66;
    private static final int KEY_BACKSPACE = 259;
    // Screen origins on the 427x240 stand-in window: card and task list are 256x163, the panels 138x175.
    private static final int CARD_X = 85, CARD_Y = 38, PANEL_X = 144, PANEL_Y = 32;
    // The task list's rows (12 high) and its scroll bar, in window coordinates.
    private static final int LIST_X = CARD_X + 170, LIST_Y = CARD_Y + 53, BAR_X = CARD_X + 227;

    /**
     * Built anew for each test instance, so titles, tasks and game rules set in one test do not
     * leak into another.
     */
    private final GuildTestHost host = new GuildTestHost();

    @Test
    void theBookmarkOpensTheGuildCardWhoseTabsLeadOnAndBack() {
        // Without a signature the main screen has no bookmark and a click there does nothing.
        host.client.setScreen(new MainScreen());
        // Before any signature is saved the player is not a member, so the bookmark texture must
        // be absent from the frame.
        assertFalse(host.client.renderFrame(0, 0).blits.contains(BOOKMARK));
        // The point (75, 83) lies ten pixels left of the card origin, where the bookmark is drawn
        // once the player is a member.
        host.client.click(CARD_X - 10, CARD_Y + 45, 0);
        assertInstanceOf(MainScreen.class, host.client.screen);

        join(host.player);
        // 50 experience keeps the player in rank F, shown below as "F 50/100". The data rules test
        // reads 100 as the top of F.
        host.command(host.player, "/tensuraguild guild experience add Player 50");
        assertTrue(host.client.renderFrame(0, 0).blits.contains(BOOKMARK));
        host.client.click(CARD_X - 10, CARD_Y + 45, 0);
        assertInstanceOf(AdventurerGuildScreen.class, host.client.screen);

        // The last uploaded mesh is kept so the check below can prove that rendering the card
        // uploaded a new one, the signature strokes.
        MeshData before = BufferUploader.lastDrawn();
        GuiGraphics frame = host.client.renderFrame(0, 0);
        // Labels longer than nine characters come out cut ("Max healt", "Active ta", "Dwarf rep").
        // The first member number shows zero-padded to six digits, and the success rate reads "--"
        // while nothing is completed.
        assertEquals(List.of("Member of the Free Guild", "Basic information", "Name", "Player", "Title", "None",
                "Member no", "000001", "Party", "None", "Abilities", "Level", "F 50/100", "Max healt", "20",
                "Max EP", "0", "Max spiri", "20", "Commission record", "Completed", "0", "Active ta", "0",
                "Success r", "--", "Failures", "0", "Profile", "Race", "None", "Origin", "plains", "Dwarf rep", "0"),
                frame.drawnStrings);
        // Panel, empty level bar and its half-filled part; the signature's last pixel lies in its slot.
        assertEquals(3, frame.blits.stream().filter(CARD::equals).count());
        assertNotSame(before, BufferUploader.lastDrawn());
        float[] pixel = BufferUploader.lastDrawn().vertices().get(0);
        // The first vertex must fall inside the signature slot, x 94 to 148 and y 180 to 192 in
        // window coordinates.
        assertTrue(pixel[0] >= CARD_X + 9 && pixel[0] <= CARD_X + 63 && pixel[1] >= CARD_Y + 142 && pixel[1] <= CARD_Y + 154);

        // All tabs sit on the row y = 48: x 125 opens the task list, x 100 returns to the card and
        // x 155 opens the party screen.
        host.client.screen.mouseClicked(CARD_X + 40, CARD_Y + 10, 0);
        assertInstanceOf(GuildTaskScreen.class, host.client.screen);
        host.client.screen.mouseClicked(CARD_X + 15, CARD_Y + 10, 0);
        assertInstanceOf(AdventurerGuildScreen.class, host.client.screen);
        host.client.screen.mouseClicked(CARD_X + 70, CARD_Y + 10, 0);
        assertInstanceOf(GuildPartyScreen.class, host.client.screen);
        // The party screen's own controls are not exercised, so a fresh card is opened before the
        // back button at (100, 76) is tried.
        host.client.setScreen(new AdventurerGuildScreen());
        host.client.screen.mouseClicked(CARD_X + 15, CARD_Y + 38, 0);
        assertInstanceOf(MainScreen.class, host.client.screen);
        host.client.setScreen(new AdventurerGuildScreen());
        // B closes the card outright, leaving no screen rather than returning to the main screen.
        host.client.screen.keyPressed(KEY_B, 0, 0);
        assertNull(host.client.screen);
    }

    @Test
    void theTitleScreenWearsAnOwnedTitleAndClearsIt() {
        join(host.player);
        // The confirmation prints the title with its colour code stripped, while the display name
        // and tab list gain "[Hero]" after the prefixed name.
        assertEquals(List.of("Set the title of Player to Hero"),
                host.command(host.player, "/tensuraguild guild title set Player &6Hero"));
        assertEquals(GUILD + "Player[Hero]", host.player.getDisplayName().getString());
        assertEquals(GUILD + "Player[Hero]", host.player.getTabListDisplayName().getString());
        // A title made only of spaces takes the blank path: the worn title is cleared, but the
        // owned list still keeps the raw "&6Hero" with its code.
        host.command(host.player, "/tensuraguild guild title set Player   ");
        assertEquals(GUILD + "Player", host.player.getDisplayName().getString());
        assertEquals(List.of("&6Hero"), host.player.getData(GuildAttachments.GUILD_TITLES).titles());

        // A click on the title label opens the picker; the owned title follows the "No title" cell.
        AdventurerGuildScreen card = new AdventurerGuildScreen();
        host.client.setScreen(card);
        host.client.renderFrame(0, 0);
        // The click at (165, 100) lands on the title label and swaps in the picker. "No title" is
        // always the first cell, and owned titles follow it.
        card.mouseClicked(CARD_X + 80, CARD_Y + 62, 0);
        GuildTitleSettingsScreen titles = assertInstanceOf(GuildTitleSettingsScreen.class, host.client.screen);
        assertEquals(List.of("No title", "Hero"), host.client.renderFrame(0, 0).drawnStrings);
        // The second cell, at (219, 65), wears "Hero". The picker then hands back the very card
        // instance it was opened from, not a new card.
        titles.mouseClicked(PANEL_X + 75, PANEL_Y + 33, 0);
        assertSame(card, host.client.screen);
        // One tick lets the server apply the title payload and sync the new name before it is
        // checked.
        host.tick(1);
        Component name = host.player.getDisplayName();
        assertEquals(GUILD + "Player[Hero]", name.getString());
        // The second-to-last sibling of the display name is the title part. Its first child
        // carries the gold colour that "&6" maps to.
        Component title = name.getSiblings().get(name.getSiblings().size() - 2);
        assertEquals(ChatFormatting.GOLD.getColor(), title.getSiblings().get(0).getStyle().getColor().getValue());
        assertTrue(host.client.renderFrame(0, 0).drawnStrings.contains("Hero"));

        // A title the player does not own is refused; the first cell clears the worn one.
        PacketDistributor.sendToServer(new SetGuildTitlePayload("Villain"));
        host.tick(1);
        assertEquals(GUILD + "Player[Hero]", host.player.getDisplayName().getString());
        card.mouseClicked(CARD_X + 80, CARD_Y + 62, 0);
        // The first cell, at (164, 65), sends an empty choice. After the tick the name loses its
        // brackets, while the owned list stays unchanged.
        host.client.screen.mouseClicked(PANEL_X + 20, PANEL_Y + 33, 0);
        assertSame(card, host.client.screen);
        host.tick(1);
        assertEquals(GUILD + "Player", host.player.getDisplayName().getString());
        assertEquals(new GuildTitleData(List.of("&6Hero")), host.player.getData(GuildAttachments.GUILD_TITLES));
    }

    @Test
    void prefixToggleGameRuleAndOtherPlayersNameTags() {
        // A second player that is not an operator and has no client copy.
        ServerPlayer second = host.login("Second", false);
        // A bare client-side player sharing the second player's profile and entity id. It gives
        // renderNameTag an entity that the synced guild data can attach to.
        AbstractClientPlayer copy = new AbstractClientPlayer(host.client.level, second.getGameProfile()) { };
        copy.setId(second.getId());
        host.client.level.addEntity(copy);
        join(second);
        // The operator sets the title, because the second player's own attempt further down must
        // fail.
        host.command(host.player, "/tensuraguild guild title set Second &bHero");

        // Any player may hide and show their own prefix; the title command needs an operator.
        assertEquals(List.of("Guild prefix hidden"), host.command(second, "/tensuraguild guild display disable"));
        assertEquals("Second[Hero]", second.getDisplayName().getString());
        assertEquals("Second[Hero]", second.getTabListDisplayName().getString());
        // Not an operator, so the command changes nothing; the next assertion still shows
        // "[Hero]", not "Boss".
        host.command(second, "/tensuraguild guild title set Second Boss");
        assertEquals(List.of("Guild prefix shown"), host.command(second, "/tensuraguild guild display enable"));
        assertEquals(GUILD + "Second[Hero]", second.getDisplayName().getString());

        // The client decorates the tag from the synced public data; the game rule hides the prefix for
        // everyone, on server names and tags alike; without the Tensura display name rule the tag stays as it is.
        TensuraStorages.getExistenceFrom(copy).setName("Rimuru");
        assertEquals(GUILD + "Rimuru[Hero]", host.client.renderNameTag(copy).getString());
        // The operator joins too, so the game rule check below also covers a member whose prefix
        // was visible until then.
        join(host.player);
        // Turning the rule off removes the prefix for every player, on server names, tab names and
        // the client's name tags alike. The titles stay in place.
        host.server.getGameRules().getRule(GuildGameRules.SHOW_GUILD_PREFIX).set(false, host.server);
        assertEquals("Second[Hero]", second.getDisplayName().getString());
        assertEquals("Second[Hero]", second.getTabListDisplayName().getString());
        assertEquals("Player", host.player.getDisplayName().getString());
        assertEquals("Rimuru[Hero]", host.client.renderNameTag(copy).getString());
        // With Tensura's display name rule off, the tag shows the entity's Tensura name alone,
        // without prefix or title.
        host.server.getGameRules().getRule(TensuraGameRules.TENSURA_DISPLAY_NAME).set(false, host.server);
        assertEquals("Rimuru", host.client.renderNameTag(copy).getString());
    }

    @Test
    void theTaskListShowsActiveTasksFiltersAndScrolls() {
        join(host.player);
        // 3000 experience is well above the 2001 that the data rules test reads as rank S.
        host.command(host.player, "/tensuraguild guild experience add Player 3000");
        List<ResourceLocation> tasks = List.of(GuildTaskDefinitions.KILL_5_SLIMES,
                GuildTaskDefinitions.COLLECT_10_MEDIUM_QUALITY_MAGIC_CRYSTALS, GuildTaskDefinitions.COLLECT_3_PALM_SAPLINGS,
                GuildTaskDefinitions.COLLECT_5_RAW_BLADE_TIGER_MEAT, GuildTaskDefinitions.COLLECT_5_RAW_GIANT_BAT_MEAT,
                GuildTaskDefinitions.CRAFT_3_HIGH_POTIONS, GuildTaskDefinitions.COLLECT_2_SISSIE_FINS,
                GuildTaskDefinitions.COLLECT_20_MONSTER_LEATHER_C);
        // Each accept payload is handled on the tick of the next add command. The last one is
        // handled, together with the dwarf accept, by the single tick further down.
        for (ResourceLocation task : tasks) {
            host.command(host.player, "/tensuraguild task add " + task);
            PacketDistributor.sendToServer(new AcceptGuildTaskPayload(task));
        }
        // The dwarf is placed one block east of the player, and its hipokute offer is accepted
        // through the same payload a player would send.
        DwarfEntity dwarf = HumanEntityTypes.DWARF.get().create(host.server.overworld());
        dwarf.moveTo(host.player.getX() + 1.0D, host.player.getY(), host.player.getZ(), 0.0F, 0.0F);
        host.server.overworld().addFreshEntity(dwarf);
        DwarfTaskService.assignTaskOffer(dwarf, DwarfTaskDefinitions.HIPOKUTE_FLOWER_TASK);
        PacketDistributor.sendToServer(new DwarfTaskActionPayload(DwarfTaskActionPayload.Action.ACCEPT, dwarf.getId()));
        host.tick(1);
        // The synced board's active list holds only the eight guild tasks. The dwarf task is not
        // in it, yet the screen lists it as a ninth row.
        assertEquals(8, host.client.player.getData(GuildAttachments.GUILD_TASK_BOARD).activeTasks().size());

        host.client.setScreen(new AdventurerGuildScreen());
        host.client.screen.mouseClicked(CARD_X + 40, CARD_Y + 10, 0);
        GuildTaskScreen list = assertInstanceOf(GuildTaskScreen.class, host.client.screen);
        List<String> rows = host.client.renderFrame(0, 0).drawnStrings;
        // Eight rows show at once, so the ninth, the dwarf task, stays out of view until the list
        // scrolls. Long titles are cut to five characters plus "...".
        assertEquals(8, rows.size());
        assertFalse(rows.contains("Hipok..."));

        // Selecting a row shows its description, progress and time left.
        list.mouseClicked(LIST_X, LIST_Y + 2, 0);
        // Joining the strings with "|" lets one check fix the order: the description comes first,
        // followed by the time left and the progress line.
        String detail = String.join("|", host.client.renderFrame(0, 0).drawnStrings);
        assertTrue(detail.startsWith("Defeat 5 slimes.|") && detail.contains("|Time left: ") && detail.contains("|0/5 defeated|"), detail);

        // The wheel and the bar move the list by rows; the ninth row is the dwarf task.
        list.mouseScrolled(LIST_X, LIST_Y + 20, 0, -1);
        List<String> scrolled = host.client.renderFrame(0, 0).drawnStrings;
        assertTrue(scrolled.contains("Hipok..."), scrolled.toString());
        // Pressing on the bar at its top, (312, 91), and releasing there returns the list to the
        // first row.
        list.mouseClicked(BAR_X, LIST_Y, 0);
        list.mouseReleased(BAR_X, LIST_Y, 0);
        assertFalse(host.client.renderFrame(0, 0).drawnStrings.contains("Hipok..."));

        // The search box filters as one types, on title and description alike.
        list.mouseClicked(CARD_X + 170, CARD_Y + 40, 0);
        for (char c : "dwarf".toCharArray()) list.charTyped(c, 0);
        assertEquals(List.of("Hipok...", "dwarf"), host.client.renderFrame(0, 0).drawnStrings);
        list.mouseClicked(LIST_X, LIST_Y + 2, 0);
        detail = String.join("|", host.client.renderFrame(0, 0).drawnStrings);
        // The dwarf task matches on its description, "to the dwarf", not its title. Its progress
        // counts items with a required amount that the regex leaves open.
        assertTrue(detail.startsWith("Bring hipokute flowers|to the dwarf.|") && detail.contains("|Time left: ")
                && detail.matches(".*\\|0/\\d+ items\\|.*"), detail);
        // Five backspaces remove "dwarf" completely, and the unfiltered list returns with the
        // slime row.
        for (int i = 0; i < 5; i++) list.keyPressed(KEY_BACKSPACE, 0, 0);
        assertTrue(host.client.renderFrame(0, 0).drawnStrings.contains("Slime..."));
    }

    @Test
    void theTextPanelShowsItsLinesAndReturnsToItsParent() {
        Screen parent = new AdventurerGuildScreen();
        // The text panel is given its parent screen and two literal lines, and draws exactly those
        // lines.
        host.client.setScreen(new GuildOtherSettingsScreen(parent, List.of(Component.literal("First"), Component.literal("Second"))));
        assertEquals(List.of("First", "Second"), host.client.renderFrame(0, 0).drawnStrings);
        // The click at (159, 47) closes the panel and restores the given parent instance itself.
        host.client.screen.mouseClicked(PANEL_X + 15, PANEL_Y + 15, 0);
        assertSame(parent, host.client.screen);
    }

    /**
     * Sends a signature of two points, (6, 80) and (9, 84), as the given player; the data rules
     * test shows that a single point does not count. The tick is needed so the server records the
     * membership and syncs it before the caller goes on.
     */
    private void join(ServerPlayer player) {
        PacketDistributor.sendToServerAs(player, new SaveGuildSignaturePayload(new GuildSignatureData(List.of(6, 80, 9, 84))));
        host.tick(1);
    }
}
