/*
 * Sends a purchase request from a guild reputation shop screen: the rank level of the shop page,
 * the slot on it, and the multiplier the client asked for. The server runs the purchase through
 * GuildReputationShopService.buy and reacts to only two of its results. A reached limit is
 * reported back with the rank and slot, and a success triggers a fresh shop state for that rank.
 */
package com.elnovan.network;

import com.elnovan.data.GuildReputationShopService;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BuyGuildShopItemPayload(int rankLevel, int slot, int requestedMultiplier) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BuyGuildShopItemPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "buy_guild_shop_item"));

    /**
     * Each of the three ints is sent as a VarInt, so small values such as a multiplier of 3 take
     * one byte.
     */
    public static final StreamCodec<ByteBuf, BuyGuildShopItemPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            BuyGuildShopItemPayload::rankLevel,
            ByteBufCodecs.VAR_INT,
            BuyGuildShopItemPayload::slot,
            ByteBufCodecs.VAR_INT,
            BuyGuildShopItemPayload::requestedMultiplier,
            BuyGuildShopItemPayload::new);

    @Override
    public Type<BuyGuildShopItemPayload> type() {
        return TYPE;
    }

    public static void handle(BuyGuildShopItemPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            GuildReputationShopService.BuyResult result = GuildReputationShopService.buy(
                    player,
                    payload.rankLevel(),
                    payload.slot(),
                    payload.requestedMultiplier());
            // The early return keeps a limit failure from reaching the success check below.
            if (result == GuildReputationShopService.BuyResult.LIMIT_REACHED) {
                PacketDistributor.sendToPlayer(player,
                        new GuildShopLimitReachedPayload(payload.rankLevel(), payload.slot()));
                return;
            }
            // Any other result sends nothing back, so the client keeps its current view.
            if (result == GuildReputationShopService.BuyResult.SUCCESS) {
                RequestGuildShopStatePayload.sendState(player, payload.rankLevel());
            }
        });
    }
}
