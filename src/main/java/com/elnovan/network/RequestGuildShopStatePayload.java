/*
 * Handles a client's request for the guild shop at a chosen rank level and answers with a
 * GuildShopStatePayload. The handler ignores players that are not ServerPlayers and calls
 * sendState. sendState clamps the rank, reads the current game time and the world's shop refresh
 * nonce, computes entries and purchase counts from them, and sends the result back to that player.
 * sendState is public, so server code can call it directly too.
 */
package com.elnovan.network;

import com.elnovan.data.GuildLevelData;
import com.elnovan.data.GuildReputationShopService;
import com.elnovan.data.GuildWorldData;
import com.elnovan.registry.GuildAttachments;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestGuildShopStatePayload(int rankLevel) implements CustomPacketPayload {
    public static final Type<RequestGuildShopStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "request_guild_shop_state"));
    public static final StreamCodec<ByteBuf, RequestGuildShopStatePayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, RequestGuildShopStatePayload::rankLevel, RequestGuildShopStatePayload::new);

    @Override
    public Type<RequestGuildShopStatePayload> type() {
        return TYPE;
    }

    public static void handle(RequestGuildShopStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;
            sendState(serverPlayer, payload.rankLevel());
        });
    }

    /**
     * The reply carries the level actually used, not the one requested; for example, a request for
     * 5 from a player whose levelIndex is 2 becomes 2, provided 2 lies within
     * MIN_LEVEL..MAX_LEVEL.
     */
    public static void sendState(ServerPlayer player, int requestedRankLevel) {
        // Clamp the requested rank to the valid range and to what the player has unlocked.
        int rankLevel = Math.max(GuildLevelData.MIN_LEVEL, Math.min(GuildLevelData.MAX_LEVEL, requestedRankLevel));
        // The player's GUILD_LEVEL levelIndex is the second upper bound, applied after the range
        // clamp.
        int unlockedLevel = player.getData(GuildAttachments.GUILD_LEVEL).levelIndex();
        if (rankLevel > unlockedLevel) {
            rankLevel = unlockedLevel;
        }
        // Game time and the nonce are read once and reused for entries, nextRefreshGameTime and
        // purchasedCounts, so all three describe the same moment and refresh cycle.
        long gameTime = player.level().getGameTime();
        long refreshNonce = GuildWorldData.get(player.server).shopRefreshNonce();
        List<GuildReputationShopService.ShopEntry> entries = GuildReputationShopService.entriesForPlayer(
                player,
                GuildLevelData.rankForLevel(rankLevel),
                gameTime,
                refreshNonce
        );
        // purchasedCounts receives the same clamped level and the same entries list that the
        // client receives.
        PacketDistributor.sendToPlayer(player, new GuildShopStatePayload(
                rankLevel,
                GuildReputationShopService.nextRefreshGameTime(gameTime),
                entries,
                GuildReputationShopService.purchasedCounts(player, rankLevel, entries, gameTime, refreshNonce)
        ));
    }
}
