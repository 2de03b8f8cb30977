/*
 * Server-side entry points that change a player's guild membership attachments and keep clients in
 * step. Each write through setMemberData stores and syncs the private member data, makes sure the
 * equipped title is among the player's owned titles, then rebuilds and syncs the public view.
 * ensureRegistered is the join path: a player who has already joined is only re-synced, while a
 * new one receives the next member number and an origin record.
 */
package com.elnovan.data;

import com.elnovan.GuildPlayerEvents;
import com.elnovan.compat.GuildCompatHooks;
import com.elnovan.registry.GuildAttachments;

import net.minecraft.server.level.ServerPlayer;

public final class GuildMemberService {

    private GuildMemberService() {
    }

    public static GuildMemberData ensureRegistered(ServerPlayer player) {
        GuildMemberData memberData = player.getData(GuildAttachments.GUILD_MEMBER);
        if (memberData.hasJoinedGuild()) {
            syncPublicData(player, memberData);
            ensureCurrentTitleAvailable(player, memberData);
            return memberData;
        }

        // A fresh number is claimed from world-wide data only for players who have not joined; the
        // biome lookup falls back to "minecraft:unknown" when the biome has no registry key.
        int memberNumber = GuildWorldData.get(player.server).claimNextMemberNumber();
        String biomeId = player.serverLevel()
                .getBiome(player.blockPosition())
                .unwrapKey()
                .map(key -> key.location().toString())
                .orElse("minecraft:unknown");
        GuildMemberData updated = memberData
                .withMemberNumber(memberNumber)
                .withOrigin(biomeId, player.getBlockX(), player.getBlockY(), player.getBlockZ());
        // The data is stored and synced before names refresh and the join hook fires, so both of
        // those run after the new data is on the player.
        setMemberData(player, updated);
        GuildPlayerEvents.refreshNames(player);
        GuildCompatHooks.onJoinedGuild(player);
        return updated;
    }

    public static void setMemberData(ServerPlayer player, GuildMemberData memberData) {
        player.setData(GuildAttachments.GUILD_MEMBER, memberData);
        player.syncData(GuildAttachments.GUILD_MEMBER);
        ensureCurrentTitleAvailable(player, memberData);
        syncPublicData(player, memberData);
    }

    public static void ensureCurrentTitleAvailable(ServerPlayer player) {
        ensureCurrentTitleAvailable(player, player.getData(GuildAttachments.GUILD_MEMBER));
    }

    public static void grantTitle(ServerPlayer player, String title) {
        GuildTitleData current = player.getData(GuildAttachments.GUILD_TITLES);
        GuildTitleData updated = current.withTitle(title);
        // The attachment is only replaced when adding the title changed it, but the client is
        // synced either way.
        if (!updated.equals(current)) {
            player.setData(GuildAttachments.GUILD_TITLES, updated);
        }
        player.syncData(GuildAttachments.GUILD_TITLES);
    }

    public static void syncTitleData(ServerPlayer player) {
        player.syncData(GuildAttachments.GUILD_TITLES);
    }

    public static void syncPublicData(ServerPlayer player) {
        syncPublicData(player, player.getData(GuildAttachments.GUILD_MEMBER));
    }

    public static void syncPublicData(ServerPlayer player, GuildMemberData memberData) {
        // The public copy folds in the server-wide prefix setting from GuildPlayerEvents, so it is
        // rebuilt here rather than stored directly by callers.
        player.setData(GuildAttachments.GUILD_MEMBER_PUBLIC,
                GuildMemberPublicData.from(memberData, GuildPlayerEvents.shouldShowGuildPrefix(player)));
        player.syncData(GuildAttachments.GUILD_MEMBER_PUBLIC);
    }

    private static void ensureCurrentTitleAvailable(ServerPlayer player, GuildMemberData memberData) {
        // Keeps the title a member currently wears inside their owned titles; nothing happens when
        // no title is set.
        memberData.title().ifPresent(title -> grantTitle(player, title));
    }
}
