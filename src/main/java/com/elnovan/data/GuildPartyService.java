/*
 * Runs player parties on the server from two static in-memory maps: parties keyed by leader UUID,
 * and each member's UUID mapped to their leader's UUID. Public calls first run ensureLoaded, which
 * rebuilds both maps from world saved data whenever a different server instance is seen. Mutations
 * change the maps, write all parties back through save, then push a fresh GuildPartyState payload
 * to each online member; rejected requests just resend the requester's current state. A party's
 * identity is its leader, so the leader leaving disbands it, and each sync also prunes the
 * player's tasks tied to other parties.
 */
package com.elnovan.data;

import com.mojang.authlib.GameProfile;
import com.elnovan.network.GuildPartyStatePayload;
import com.elnovan.registry.GuildAttachments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class GuildPartyService {

    /**
     * Chat history kept per party, with the oldest messages dropped first; the value equals
     * GuildPartyState.MAX_MESSAGES, so the whole history fits in one payload.
     */
    private static final int MAX_MESSAGES = 50;

    /**
     * Leader UUID to party; the leader's UUID also serves as the party's key in PLAYER_PARTIES and
     * in the saved data.
     */
    private static final Map<UUID, Party> PARTIES = new HashMap<>();
    /**
     * Member UUID to leader UUID; it must stay consistent with each party's members list, because
     * most lookups go through this map first.
     */
    private static final Map<UUID, UUID> PLAYER_PARTIES = new HashMap<>();
    /**
     * The server the maps were loaded for; any different instance triggers a full reload.
     */
    private static MinecraftServer loadedServer;

    private GuildPartyService() {
    }

    public static void createParty(ServerPlayer player, String requestedName) {
        ensureLoaded(player.server);
        if (PLAYER_PARTIES.containsKey(player.getUUID())) {
            syncToPlayer(player);
            return;
        }

        String partyName = sanitizePartyName(requestedName);
        // Names are compared ignoring case, so "alpha" is refused when "Alpha" already exists.
        if (partyName.isBlank() || findPartyByName(partyName).isPresent()) {
            syncToPlayer(player);
            return;
        }

        // The creator becomes leader and first member, and the party is stored under their UUID.
        Party party = new Party(player.getUUID(), partyName);
        party.members.add(player.getUUID());
        PARTIES.put(player.getUUID(), party);
        PLAYER_PARTIES.put(player.getUUID(), player.getUUID());
        save(player.server);
        syncParty(player.server, party);
    }

    public static void requestJoin(ServerPlayer player, String partyName) {
        ensureLoaded(player.server);
        if (PLAYER_PARTIES.containsKey(player.getUUID())) {
            syncToPlayer(player);
            return;
        }

        String requestedName = sanitizePartyName(partyName);
        if (requestedName.isBlank()) {
            syncToPlayer(player);
            return;
        }

        Optional<Party> party = findPartyByName(requestedName);
        // Joining needs no approval; only an existing name and room below MAX_MEMBERS (4) are
        // checked.
        if (party.isEmpty() || party.get().members.size() >= GuildPartyState.MAX_MEMBERS) {
            syncToPlayer(player);
            return;
        }

        party.get().members.add(player.getUUID());
        PLAYER_PARTIES.put(player.getUUID(), party.get().leaderId);
        save(player.server);
        syncParty(player.server, party.get());
    }

    public static void leaveParty(ServerPlayer player) {
        leaveParty(player, true);
    }

    public static boolean isInParty(ServerPlayer player) {
        ensureLoaded(player.server);
        return PLAYER_PARTIES.containsKey(player.getUUID());
    }

    public static void resetPlayer(ServerPlayer player) {
        leaveParty(player, true);
    }

    public static boolean isPartyLeader(ServerPlayer player) {
        ensureLoaded(player.server);
        UUID leaderId = PLAYER_PARTIES.get(player.getUUID());
        // Only the leader maps to their own UUID; members map to someone else's.
        return leaderId != null && leaderId.equals(player.getUUID());
    }

    public static boolean arePartyMembers(ServerPlayer first, ServerPlayer second) {
        // A player is never their own party mate, and players on different server instances never
        // match.
        if (first == null || second == null || first.server != second.server || first.getUUID().equals(second.getUUID())) {
            return false;
        }
        ensureLoaded(first.server);
        UUID firstLeaderId = PLAYER_PARTIES.get(first.getUUID());
        UUID secondLeaderId = PLAYER_PARTIES.get(second.getUUID());
        return firstLeaderId != null && firstLeaderId.equals(secondLeaderId);
    }

    public static Optional<UUID> partyLeaderId(ServerPlayer player) {
        ensureLoaded(player.server);
        return Optional.ofNullable(PLAYER_PARTIES.get(player.getUUID()));
    }

    public static Optional<String> partyName(MinecraftServer server, UUID leaderId) {
        ensureLoaded(server);
        Party party = leaderId == null ? null : PARTIES.get(leaderId);
        // A missing party and a blank name are both reported as empty.
        return party == null || party.name.isBlank() ? Optional.empty() : Optional.of(party.name);
    }

    public static boolean partyExists(MinecraftServer server, UUID leaderId) {
        ensureLoaded(server);
        return leaderId != null && PARTIES.containsKey(leaderId);
    }

    public static List<ServerPlayer> onlinePartyMembers(ServerPlayer player) {
        ensureLoaded(player.server);
        UUID leaderId = PLAYER_PARTIES.get(player.getUUID());
        return leaderId == null ? List.of() : onlinePartyMembers(player.server, leaderId);
    }

    public static int onlinePartyMemberCount(ServerPlayer player) {
        return onlinePartyMembers(player).size();
    }

    public static GuildLevelData highestOnlinePartyLevel(ServerPlayer player) {
        // Picks the highest levelIndex among online members, including the caller when online;
        // with no party the list is empty and the caller's own level is returned.
        return onlinePartyMembers(player).stream()
                .map(member -> member.getData(GuildAttachments.GUILD_LEVEL))
                .max(Comparator.comparingInt(GuildLevelData::levelIndex))
                .orElseGet(() -> player.getData(GuildAttachments.GUILD_LEVEL));
    }

    public static List<ServerPlayer> onlinePartyMembers(MinecraftServer server, UUID leaderId) {
        ensureLoaded(server);
        Party party = leaderId == null ? null : PARTIES.get(leaderId);
        if (party == null) {
            return List.of();
        }
        List<ServerPlayer> members = new ArrayList<>();
        // Keeps the stored member order and skips members who are offline.
        for (UUID memberId : party.members) {
            ServerPlayer member = server.getPlayerList().getPlayer(memberId);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    public static void kickMember(ServerPlayer player, UUID targetId) {
        ensureLoaded(player.server);
        UUID leaderId = PLAYER_PARTIES.get(player.getUUID());
        // Only the leader may kick, and not themselves; any other caller just receives a resync.
        if (leaderId == null || !leaderId.equals(player.getUUID()) || targetId == null || targetId.equals(player.getUUID())) {
            syncToPlayer(player);
            return;
        }
        Party party = PARTIES.get(leaderId);
        // remove returns false when the target was not a member, which also rejects the request.
        if (party == null || !party.members.remove(targetId)) {
            syncToPlayer(player);
            return;
        }

        // The mapping is cleared before syncing, so the kicked player receives the empty state.
        PLAYER_PARTIES.remove(targetId);
        save(player.server);
        ServerPlayer target = player.server.getPlayerList().getPlayer(targetId);
        if (target != null) {
            GuildTaskService.invalidatePartyTasks(target, leaderId);
            syncToPlayer(target);
        }
        syncParty(player.server, party);
    }

    public static void sendChat(ServerPlayer player, String content) {
        ensureLoaded(player.server);
        UUID leaderId = PLAYER_PARTIES.get(player.getUUID());
        Party party = leaderId == null ? null : PARTIES.get(leaderId);
        if (party == null || !party.members.contains(player.getUUID())) {
            syncToPlayer(player);
            return;
        }
        String message = sanitizeChat(content);
        // Blank input is dropped without a resync.
        if (message.isBlank()) {
            return;
        }
        party.messages.add(new GuildPartyState.Message(
                player.getUUID(),
                player.getGameProfile().getName(),
                message,
                System.currentTimeMillis()));
        // Trims from the front, so adding the 51st message drops the oldest one.
        while (party.messages.size() > MAX_MESSAGES) {
            party.messages.remove(0);
        }
        save(player.server);
        syncParty(player.server, party);
    }

    public static void syncToPlayer(ServerPlayer player) {
        ensureLoaded(player.server);
        UUID leaderId = PLAYER_PARTIES.get(player.getUUID());
        // Tasks belonging to any party other than the current one are invalidated before the state
        // and task lists are sent, so the task sync reflects the pruning.
        GuildTaskService.invalidateOtherPartyTasks(player, Optional.ofNullable(leaderId));
        Party party = leaderId == null ? null : PARTIES.get(leaderId);
        // A null party sends GuildPartyState.EMPTY.
        PacketDistributor.sendToPlayer(player, new GuildPartyStatePayload(toState(player, party)));
        GuildTaskService.syncToPlayer(player);
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Parties persist across logout/login until the player leaves or the leader disbands/removes them.
    }

    private static void leaveParty(ServerPlayer player, boolean syncLeavingPlayer) {
        ensureLoaded(player.server);
        // The mapping is removed first; a player with no mapping, or whose party no longer exists,
        // only gets a resync.
        UUID leaderId = PLAYER_PARTIES.remove(player.getUUID());
        if (leaderId == null) {
            if (syncLeavingPlayer) {
                syncToPlayer(player);
            }
            return;
        }
        Party party = PARTIES.get(leaderId);
        if (party == null) {
            if (syncLeavingPlayer) {
                syncToPlayer(player);
            }
            return;
        }
        // When the leader leaves, the party is disbanded: each member's mapping is removed before
        // they are synced, so every online member receives the empty state.
        if (leaderId.equals(player.getUUID())) {
            PARTIES.remove(leaderId);
            for (UUID memberId : List.copyOf(party.members)) {
                PLAYER_PARTIES.remove(memberId);
                ServerPlayer member = player.server.getPlayerList().getPlayer(memberId);
                if (member != null) {
                    GuildTaskService.invalidatePartyTasks(member, leaderId);
                    // With syncLeavingPlayer false the leader is not sent a state, but the other
                    // members still are.
                    if (syncLeavingPlayer || !memberId.equals(player.getUUID())) {
                        syncToPlayer(member);
                    }
                }
            }
            save(player.server);
            return;
        }
        // An ordinary member leaves alone; the leaver is synced first, then the remaining members,
        // who see the shorter list.
        party.members.remove(player.getUUID());
        GuildTaskService.invalidatePartyTasks(player, leaderId);
        save(player.server);
        if (syncLeavingPlayer) {
            syncToPlayer(player);
        }
        syncParty(player.server, party);
    }

    private static void syncParty(MinecraftServer server, Party party) {
        ensureLoaded(server);
        for (UUID memberId : party.members) {
            ServerPlayer member = server.getPlayerList().getPlayer(memberId);
            if (member != null) {
                syncToPlayer(member);
            }
        }
    }

    /**
     * Builds the client view and flags whichever member matches the leader id; names are resolved
     * at send time, so offline members still appear.
     */
    private static GuildPartyState toState(ServerPlayer viewer, Party party) {
        if (party == null) {
            return GuildPartyState.EMPTY;
        }
        List<GuildPartyState.Member> members = new ArrayList<>();
        for (UUID memberId : party.members) {
            String name = displayNameForMember(viewer.server, memberId);
            members.add(new GuildPartyState.Member(memberId, name, memberId.equals(party.leaderId)));
        }
        return new GuildPartyState(true, party.leaderId, party.name, members, party.messages);
    }

    private static String displayNameForMember(MinecraftServer server, UUID memberId) {
        if (server == null || memberId == null) {
            return "Offline";
        }

        // Falls back from the online profile to the server's profile cache and finally to a short
        // id, e.g. "Offline-123e4567" for 123e4567-e89b-12d3-a456-426614174000.
        ServerPlayer online = server.getPlayerList().getPlayer(memberId);
        if (online != null) {
            return online.getGameProfile().getName();
        }

        GameProfileCache cache = server.getProfileCache();
        if (cache != null) {
            Optional<GameProfile> profile = cache.get(memberId);
            if (profile.isPresent() && profile.get().getName() != null && !profile.get().getName().isBlank()) {
                return profile.get().getName();
            }
        }

        String id = memberId.toString();
        return "Offline-" + id.substring(0, Math.min(8, id.length()));
    }

    private static void ensureLoaded(MinecraftServer server) {
        if (loadedServer == server) {
            return;
        }
        // Both maps are cleared so nothing from a previous server survives the reload.
        PARTIES.clear();
        PLAYER_PARTIES.clear();
        loadedServer = server;
        for (GuildPartyWorldData.SavedParty savedParty : GuildPartyWorldData.get(server).parties()) {
            Party party = new Party(savedParty.leaderId(), savedParty.name());
            for (UUID memberId : savedParty.members()) {
                // Saved members are deduplicated and read only until the list holds MAX_MEMBERS
                // entries.
                if (party.members.size() >= GuildPartyState.MAX_MEMBERS) {
                    break;
                }
                if (!party.members.contains(memberId)) {
                    party.members.add(memberId);
                }
            }
            // A leader missing from the saved list is put back at the front.
            if (!party.members.contains(party.leaderId)) {
                party.members.add(0, party.leaderId);
            }
            party.messages.addAll(savedParty.messages());
            // Saved messages beyond MAX_MESSAGES are dropped oldest first, as in sendChat.
            while (party.messages.size() > MAX_MESSAGES) {
                party.messages.remove(0);
            }
            PARTIES.put(party.leaderId, party);
            // Every member, the leader included, maps back to the leader's UUID.
            for (UUID memberId : party.members) {
                PLAYER_PARTIES.put(memberId, party.leaderId);
            }
        }
    }

    private static void save(MinecraftServer server) {
        // Replaces the whole saved list with a snapshot of every party, so callers save after each
        // change rather than tracking individual edits.
        GuildPartyWorldData.get(server).replaceParties(PARTIES.values().stream()
                .map(party -> new GuildPartyWorldData.SavedParty(party.leaderId, party.name, party.members, party.messages))
                .toList());
    }

    private static String sanitizePartyName(String value) {
        return sanitize(value, 32);
    }

    private static Optional<Party> findPartyByName(String partyName) {
        return PARTIES.values().stream()
                .filter(party -> party.name.equalsIgnoreCase(partyName))
                .findFirst();
    }

    private static String sanitizeChat(String value) {
        return sanitize(value, GuildPartyState.MAX_MESSAGE_CONTENT_LENGTH);
    }

    private static String sanitize(String value, int maxLength) {
        // Null becomes empty, the text is trimmed, then it is cut to maxLength characters: a
        // 40-character party name keeps its first 32, and "  Alpha  " becomes "Alpha".
        String trimmed = value == null ? "" : value.trim();
        if (trimmed.length() <= maxLength) {
            return trimmed;
        }
        return trimmed.substring(0, maxLength);
    }

    /**
     * Mutable party record owned by this service; members keeps join order with the creator first.
     */
    private static final class Party {
        private final UUID leaderId;
        private final String name;
        private final List<UUID> members = new ArrayList<>(GuildPartyState.MAX_MEMBERS);
        private final List<GuildPartyState.Message> messages = new ArrayList<>();

        private Party(UUID leaderId, String name) {
            this.leaderId = leaderId;
            this.name = name;
        }
    }
}
