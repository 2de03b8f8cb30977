/*
 * Tells the client that a shop purchase limit was reached for a given rank level and slot. Both
 * ints go out as VarInts in declaration order through StreamCodec.composite. The handler forwards
 * the whole payload to GuildShopClient.handleLimitReached on the main thread.
 */
package com.elnovan.network;

import com.elnovan.client.GuildShopClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GuildShopLimitReachedPayload(int rankLevel, int slot) implements CustomPacketPayload {
    public static final Type<GuildShopLimitReachedPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "guild_shop_limit_reached"));
    /**
     * The order of these pairs is the wire order, so encoder and decoder must list them the same
     * way; VarInt stores small values compactly, for example a slot of 3 takes one byte.
     */
    public static final StreamCodec<ByteBuf, GuildShopLimitReachedPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    GuildShopLimitReachedPayload::rankLevel,
                    ByteBufCodecs.VAR_INT,
                    GuildShopLimitReachedPayload::slot,
                    GuildShopLimitReachedPayload::new
            );

    @Override
    public Type<GuildShopLimitReachedPayload> type() {
        return TYPE;
    }

    public static void handle(GuildShopLimitReachedPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> GuildShopClient.handleLimitReached(payload));
    }
}
