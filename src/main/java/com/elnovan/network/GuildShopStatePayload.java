/*
 * Delivers a full guild shop snapshot to the client: the rank level, the game time of the next
 * refresh, the offered entries and the purchase counts. RequestGuildShopStatePayload.sendState
 * builds and sends it, and GuildShopClient.handleState consumes it on the main thread.
 */
package com.elnovan.network;

import com.elnovan.client.GuildShopClient;
import com.elnovan.data.GuildReputationShopService;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GuildShopStatePayload(int rankLevel,
                                    long nextRefreshGameTime,
                                    List<GuildReputationShopService.ShopEntry> entries,
                                    List<Integer> purchasedCounts) implements CustomPacketPayload {
    public static final Type<GuildShopStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "guild_shop_state"));
    /**
     * Fields are written in record order; each list carries its own length prefix, so the codec
     * does not force purchasedCounts to match entries in size, and sendState builds both from the
     * same entries list.
     */
    public static final StreamCodec<ByteBuf, GuildShopStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            GuildShopStatePayload::rankLevel,
            ByteBufCodecs.VAR_LONG,
            GuildShopStatePayload::nextRefreshGameTime,
            GuildReputationShopService.ShopEntry.STREAM_CODEC.apply(ByteBufCodecs.list()),
            GuildShopStatePayload::entries,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()),
            GuildShopStatePayload::purchasedCounts,
            GuildShopStatePayload::new
    );

    @Override
    public Type<GuildShopStatePayload> type() {
        return TYPE;
    }

    public static void handle(GuildShopStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> GuildShopClient.handleState(payload));
    }
}
