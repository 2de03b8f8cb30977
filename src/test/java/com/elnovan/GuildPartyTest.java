/*
 * Drives the party feature through GuildPartyScreen clicks, typed characters and raw payloads sent
 * as given players. Results are read back from the GuildPartyStatePayload each player received
 * last and from GuildPartyClient's client-side state. The tests cover creating, joining, chatting,
 * kicking, leaving and disbanding. They check that parties and their chat survive a save and a
 * reload, that friendly fire follows membership, and that party-only commissions need a second
 * online member. Every test builds its own GuildTestHost, and each action is followed by a tick
 * before its result is checked.
 */
package com.elnovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnovan.client.GuildPartyClient;
import com.elnovan.client.screen.AdventurerGuildScreen;
import com.elnovan.client.screen.GuildPartyScreen;
import com.elnovan.data.GuildPartyState;
import com.elnovan.data.GuildTaskDefinitions;
import com.elnovan.network.AcceptGuildTaskPayload;
import com.elnovan.network.AcceptGuildTaskResultPayload;
import com.elnovan.network.GuildPartyActionPayload;
import com.elnovan.network.GuildPartyChatPayload;
import com.elnovan.network.GuildPartyStatePayload;
import com.elnovan.registry.GuildAttachments;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class GuildPartyTest {
    // The 256x163 party panel centred in the 427x240 GUI-scaled window.
    private static final int LEFT = (427 - 256) / 2;
    private static final int TOP = (240 - 163) / 2;

    @Test
    void partyTabCreatesJoinsChatsAndDisbands() {
        GuildTestHost host = new GuildTestHost();
        ServerPlayer member = host.login("Member", false);
        host.client.setScreen(new AdventurerGuildScreen());
        // This click on the main guild screen's party tab swaps in the party screen; the tick
        // afterwards delivers the first party state.
        host.client.click(LEFT + 70, TOP + 10, 0);
        GuildPartyScreen screen = assertInstanceOf(GuildPartyScreen.class, host.client.screen);
        host.tick(1);

        // Focuses the party name field, then the typed name is submitted with the create button.
        host.client.click(LEFT + 60, TOP + 76, 0);
        type(screen, "Alpha");
        host.client.click(LEFT + 88, TOP + 111, 0);
        host.tick(1);
        assertTrue(GuildPartyClient.isLocalPlayerLeader());
        assertEquals(Optional.of("Alpha"), GuildPartyClient.currentPartyName());

        // The member joins with a lowercase name and still lands in "Alpha"; the leader comes
        // first in the member list.
        PacketDistributor.sendToServerAs(member, GuildPartyActionPayload.join("alpha"));
        host.tick(1);
        assertEquals("Alpha", lastState(member).partyName());
        assertEquals(List.of("Player", "Member"), lastState(member).members().stream().map(GuildPartyState.Member::name).toList());
        assertEquals(List.of(true, false), GuildPartyClient.currentState().members().stream().map(GuildPartyState.Member::leader).toList());

        // The times taken before and after frame the chat, so every message timestamp must fall
        // inside this window.
        long before = System.currentTimeMillis();
        host.client.click(LEFT + 30, TOP + 140, 0);
        type(screen, "hello");
        // Enter in the focused chat field is handled by the screen, which returns true and sends
        // the message.
        assertTrue(screen.keyPressed(InputConstants.KEY_RETURN, 0, 0));
        PacketDistributor.sendToServerAs(member, new GuildPartyChatPayload("hi there"));
        host.tick(1);
        long after = System.currentTimeMillis();
        for (GuildPartyState state : List.of(GuildPartyClient.currentState(), lastState(member))) {
            assertEquals(List.of("Player: hello", "Member: hi there"), state.messages().stream()
                    .map(message -> message.senderName() + ": " + message.content()).toList());
            state.messages().forEach(message -> assertTrue(message.sentAtMillis() >= before && message.sentAtMillis() <= after));
        }

        GuiGraphics frame = host.client.renderFrame(0, 0);
        // The screen is expected to draw the first message's time as HH:mm in the JVM's default
        // time zone, so the check formats it the same way.
        String time = new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date(GuildPartyClient.currentState().messages().getFirst().sentAtMillis()));
        assertTrue(frame.drawnStrings.containsAll(List.of("Player", "Member", "Player: hello", "Member: hi there", time,
                Component.translatable("screen.elnovan.party.disband").getString())), frame.drawnStrings.toString());

        // Disbanding takes both players out of the party, and the screen goes back to offering the
        // create button.
        host.client.click(LEFT + 200, TOP + 141, 0);
        host.tick(1);
        assertFalse(GuildPartyClient.isInParty());
        assertFalse(lastState(member).inParty());
        assertTrue(host.client.renderFrame(0, 0).drawnStrings.contains(Component.translatable("screen.elnovan.party.create").getString()));
    }

    @Test
    void blankInputCreatesAndSaysNothingAndChatKeepsTheLastFifty() {
        GuildTestHost host = new GuildTestHost();
        host.client.setScreen(new GuildPartyScreen());
        GuildPartyScreen screen = (GuildPartyScreen) host.client.screen;
        host.tick(1);
        host.client.click(LEFT + 60, TOP + 76, 0);
        type(screen, "   ");
        // The received list is cleared so that an empty list afterwards proves the blank name sent
        // nothing back.
        PacketDistributor.sentTo(host.player).clear();
        host.client.click(LEFT + 88, TOP + 111, 0);
        host.tick(1);
        assertTrue(PacketDistributor.sentTo(host.player).isEmpty());
        // A blank name sent straight to the server neither creates a party nor joins one.
        PacketDistributor.sendToServer(GuildPartyActionPayload.create("   "));
        host.tick(1);
        assertFalse(lastState(host.player).inParty());
        PacketDistributor.sendToServer(GuildPartyActionPayload.join("   "));
        host.tick(1);
        assertFalse(GuildPartyClient.isInParty());

        // The name is trimmed before use, so "  Solo  " becomes "Solo".
        PacketDistributor.sendToServer(GuildPartyActionPayload.create("  Solo  "));
        host.tick(1);
        assertEquals(Optional.of("Solo"), GuildPartyClient.currentPartyName());
        host.client.click(LEFT + 30, TOP + 140, 0);
        type(screen, "  ");
        PacketDistributor.sentTo(host.player).clear();
        // Enter is still handled when the chat text is blank, but no party state comes back.
        assertTrue(screen.keyPressed(InputConstants.KEY_RETURN, 0, 0));
        host.tick(1);
        assertTrue(PacketDistributor.sentTo(host.player).isEmpty());
        // The loop is inclusive, so it sends 51 messages. The history keeps the newest 50, which
        // drops m0 and leaves m1 through m50.
        for (int i = 0; i <= 50; i++) {
            PacketDistributor.sendToServer(new GuildPartyChatPayload("m" + i));
        }
        host.tick(1);
        List<GuildPartyState.Message> messages = GuildPartyClient.currentState().messages();
        assertEquals(50, messages.size());
        assertEquals("m1", messages.getFirst().content());
        assertEquals("m50", messages.getLast().content());
    }

    @Test
    void leaderKicksAMemberAMemberLeavesAndFriendlyFireFollowsMembership() {
        GuildTestHost host = new GuildTestHost();
        ServerPlayer ann = host.login("Ann", false);
        ServerPlayer bob = host.login("Bob", false);
        host.client.setScreen(new GuildPartyScreen());
        PacketDistributor.sendToServer(GuildPartyActionPayload.create("Crew"));
        PacketDistributor.sendToServerAs(ann, GuildPartyActionPayload.join("Crew"));
        PacketDistributor.sendToServerAs(bob, GuildPartyActionPayload.join("Crew"));
        host.tick(1);
        assertEquals(3, lastState(bob).members().size());

        float health = ann.getHealth();
        // Ann is in the attacker's party, so the hit takes none of her health.
        host.player.attack(ann);
        assertEquals(health, ann.getHealth());

        // A member cannot kick; the leader's first kick area is the row of member 1 (Ann).
        PacketDistributor.sendToServerAs(bob, GuildPartyActionPayload.kick(ann.getUUID()));
        host.tick(1);
        assertTrue(lastState(ann).inParty());
        // From the leader's screen, this click at 306,92 hits the kick area on member row 1, which
        // is Ann.
        host.client.click(LEFT + 221, TOP + 54, 0);
        host.tick(1);
        assertFalse(lastState(ann).inParty());
        assertEquals(List.of("Player", "Bob"), GuildPartyClient.currentState().members().stream().map(GuildPartyState.Member::name).toList());
        // Once Ann is out of the party, the same attack hurts her.
        host.player.attack(ann);
        assertTrue(ann.getHealth() < health);

        PacketDistributor.sendToServerAs(bob, GuildPartyActionPayload.leave());
        host.tick(1);
        assertFalse(lastState(bob).inParty());
        assertEquals(List.of("Player"), GuildPartyClient.currentState().members().stream().map(GuildPartyState.Member::name).toList());
        // With Bob gone the leader is alone, yet the party still exists.
        assertTrue(GuildPartyClient.isInParty());
    }

    @Test
    void partiesSurviveSaveAndLoadAndAreSentAgainAtLogin() {
        GuildTestHost host = new GuildTestHost();
        ServerPlayer member = host.login("Member", false);
        PacketDistributor.sendToServer(GuildPartyActionPayload.create("Keep"));
        PacketDistributor.sendToServerAs(member, GuildPartyActionPayload.join("Keep"));
        PacketDistributor.sendToServerAs(member, new GuildPartyChatPayload("see you"));
        host.tick(1);
        DimensionDataStorage storage = host.server.overworld().getDataStorage();
        // Saving and then dropping the cache forces the party data to be read back from disk.
        storage.save();
        storage.dropCache();
        // Another server takes over the party service, so the first one must rebuild from its saved data.
        new GuildTestHost();

        // The member logs out and back in with the same name. The received list is cleared first,
        // so the state read next can only be the one sent at login.
        host.server.getPlayerList().remove(member);
        PacketDistributor.sentTo(member).clear();
        ServerPlayer back = host.login("Member", false);
        GuildPartyState state = lastState(back);
        // The resent state still has the name, the leader, the member order and the chat,
        // including who sent each message.
        assertEquals("Keep", state.partyName());
        assertEquals(host.player.getUUID(), state.leaderId());
        assertEquals(List.of("Player", "Member"), state.members().stream().map(GuildPartyState.Member::name).toList());
        assertEquals(List.of("see you"), state.messages().stream().map(GuildPartyState.Message::content).toList());
        assertEquals("Member", state.messages().getFirst().senderName());
    }

    @Test
    void partyOnlyTasksNeedMoreThanOneOnlineMember() {
        GuildTestHost host = new GuildTestHost();
        ResourceLocation hunt = ResourceLocation.fromNamespaceAndPath("elnovan", "party_hunt");
        ResourceLocation raid = ResourceLocation.fromNamespaceAndPath("elnovan", "party_raid");
        // Replaces the loaded task definitions with two party-only tasks; the finally block
        // reloads resources so later tests get the shipped definitions back.
        loadTasks(hunt, raid);
        try {
            ServerPlayer member = host.login("Member", false);
            PacketDistributor.sendToServer(GuildPartyActionPayload.create("Duo"));
            host.tick(1);
            // The party has only its leader online, so the added commission is not listed and
            // accepting it is refused.
            host.command(host.player, "/tensuraguild task add elnovan:party_hunt");
            assertFalse(host.player.getData(GuildAttachments.GUILD_TASK_BOARD).availableTasks().contains(hunt));
            PacketDistributor.sendToServerAs(host.player, new AcceptGuildTaskPayload(hunt));
            host.tick(1);
            assertFalse(last(host.player, AcceptGuildTaskResultPayload.class).accepted());

            // Joining resends the party and the boards: the leader's lists the party-only commission.
            PacketDistributor.sendToServerAs(member, GuildPartyActionPayload.join("Duo"));
            host.tick(1);
            assertTrue(host.client.player.getData(GuildAttachments.GUILD_TASK_BOARD).availableTasks().contains(hunt));
            host.command(host.player, "/tensuraguild task add elnovan:party_raid");
            assertTrue(host.client.player.getData(GuildAttachments.GUILD_TASK_BOARD).availableTasks().containsAll(List.of(hunt, raid)));
            assertTrue(member.getData(GuildAttachments.GUILD_TASK_BOARD).availableTasks().contains(hunt));
            PacketDistributor.sendToServerAs(member, new AcceptGuildTaskPayload(hunt));
            host.tick(1);
            // The member's own accept is refused, while the leader's accept is taken.
            assertFalse(last(member, AcceptGuildTaskResultPayload.class).accepted());
            PacketDistributor.sendToServerAs(host.player, new AcceptGuildTaskPayload(hunt));
            host.tick(1);
            assertTrue(last(host.player, AcceptGuildTaskResultPayload.class).accepted());
            // Both players end up holding the task, each copy marked with the leader's UUID as
            // party leader.
            for (ServerPlayer holder : List.of(host.player, member)) {
                assertEquals(Optional.of(host.player.getUUID()), holder.getData(GuildAttachments.GUILD_TASK_BOARD).activeTasks().stream()
                        .filter(task -> task.taskId().equals(hunt)).findFirst().orElseThrow().partyLeaderId());
            }
            // Down to one member, the party-only commission is listed no more.
            PacketDistributor.sendToServerAs(member, GuildPartyActionPayload.leave());
            host.tick(1);
            assertFalse(host.client.player.getData(GuildAttachments.GUILD_TASK_BOARD).availableTasks().contains(raid));
        } finally {
            host.server.reloadResources();
        }
    }

    /**
     * Builds a rank-F party_only task JSON for each id and maps it to guild_tasks/<path>.json. It
     * then runs a GuildTaskDefinitions reload against a resource manager whose listResources
     * returns that map for any path and filter.
     */
    private static void loadTasks(ResourceLocation... ids) {
        Map<ResourceLocation, Resource> files = new LinkedHashMap<>();
        for (ResourceLocation id : ids) {
            byte[] json = ("{\"title\":\"" + id.getPath() + "\",\"description\":\"d\",\"rank\":\"F\",\"required_item\":\"minecraft:dirt\","
                    + "\"amount\":1,\"reward_item\":\"minecraft:dirt\",\"reward_count\":1,\"party_only\":true}").getBytes(StandardCharsets.UTF_8);
            files.put(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "guild_tasks/" + id.getPath() + ".json"),
                    new Resource("test", () -> new ByteArrayInputStream(json)));
        }
        PreparableReloadListener.reloadNow(new GuildTaskDefinitions(), new ResourceManager() {
            @Override
            public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
                return files;
            }
        });
    }

    /**
     * Types the text one character at a time through charTyped, as key events would.
     */
    private static void type(GuildPartyScreen screen, String text) {
        text.chars().forEach(c -> screen.charTyped((char) c, 0));
    }

    private static GuildPartyState lastState(ServerPlayer player) {
        return last(player, GuildPartyStatePayload.class).state();
    }

    /**
     * Walks the payloads sent to the player from newest to oldest and returns the most recent one
     * of the given type. If none was sent it throws an AssertionError naming the player.
     */
    private static <T extends CustomPacketPayload> T last(ServerPlayer player, Class<T> type) {
        List<CustomPacketPayload> sent = PacketDistributor.sentTo(player);
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i))) {
                return type.cast(sent.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " sent to " + player.getGameProfile().getName());
    }
}
