/*
 * Signals the client to refresh its shop view and carries no data.
 */
package com.elnovan.network;

import com.elnovan.client.GuildShopClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GuildShopRefreshPayload() implements CustomPacketPayload {
    public static final Type<GuildShopRefreshPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "guild_shop_refresh"));
    /**
     * StreamCodec.unit writes no bytes and decodes every message to this one instance, which works
     * because the record has no fields.
     */
    public static final StreamCodec<ByteBuf, GuildShopRefreshPayload> STREAM_CODEC = StreamCodec.unit(new GuildShopRefreshPayload());

    @Override
    public Type<GuildShopRefreshPayload> type() {
        return TYPE;
    }

    public static void handle(GuildShopRefreshPayload payload, IPayloadContext context) {
        // The payload is ignored, since receiving the message is the whole signal.
        context.enqueueWork(GuildShopClient::handleRefresh);
    }
}
