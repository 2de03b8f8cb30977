/*
 * Caches the latest party state synced from the server, so client code can ask about membership,
 * leader and size without a round trip. handleState replaces the cache and pushes it into a party
 * screen if one is open. requestSync asks the server for a fresh state. Until the first sync, the
 * queries read the empty state and hasSyncedState reports false.
 */
package com.elnovan.client;

import com.elnovan.client.screen.GuildPartyScreen;
import com.elnovan.data.GuildPartyState;
import com.elnovan.network.GuildPartyActionPayload;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

public final class GuildPartyClient {
    private static GuildPartyState currentState = GuildPartyState.EMPTY;
    private static boolean hasSyncedState;

    private GuildPartyClient() {
    }

    public static void handleState(GuildPartyState state) {
        // A null state is stored as EMPTY, so the query methods never dereference null.
        currentState = state == null ? GuildPartyState.EMPTY : state;
        hasSyncedState = true;
        if (Minecraft.getInstance().screen instanceof GuildPartyScreen screen) {
            screen.updateState(currentState);
        }
    }

    public static GuildPartyState currentState() {
        return currentState;
    }

    public static boolean hasSyncedState() {
        return hasSyncedState;
    }

    public static Optional<String> currentPartyName() {
        return currentState.inParty() && !currentState.partyName().isBlank()
            ? Optional.of(currentState.partyName())
            : Optional.empty();
    }

    public static boolean isInParty() {
        return currentState.inParty();
    }

    public static int currentMemberCount() {
        return currentState.inParty() ? currentState.members().size() : 0;
    }

    public static boolean isPartyUndermanned() {
        // True for a party of one, such as a leader alone: members().size() is 1, and 1 <= 1.
        return currentState.inParty() && currentState.members().size() <= 1;
    }

    public static boolean isLocalPlayerLeader() {
        Minecraft minecraft = Minecraft.getInstance();
        // Null while no local player exists, which makes the leader check false.
        UUID playerId = minecraft.player == null ? null : minecraft.player.getUUID();

        return playerId != null && currentState.inParty() && playerId.equals(currentState.leaderId());
    }

    public static void requestSync() {
        // Only sent while a local player exists.
        if (Minecraft.getInstance().player != null) {
            PacketDistributor.sendToServer(GuildPartyActionPayload.requestSync());
        }
    }
}
