/*
 * Sends a party state snapshot to the client. Encoding and decoding are left to GuildPartyState's
 * own encode and decode, and the handler gives the decoded state to GuildPartyClient.handleState
 * on the main thread.
 */
package com.elnovan.network;

import com.elnovan.client.GuildPartyClient;
import com.elnovan.data.GuildPartyState;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GuildPartyStatePayload(GuildPartyState state) implements CustomPacketPayload {
    public static final Type<GuildPartyStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "guild_party_state"));
    public static final StreamCodec<ByteBuf, GuildPartyStatePayload> STREAM_CODEC = new StreamCodec<>() {
        public GuildPartyStatePayload decode(ByteBuf buffer) {
            return new GuildPartyStatePayload(GuildPartyState.decode(buffer));
        }

        // A null state is encoded as GuildPartyState.EMPTY, so the receiving side decodes EMPTY's
        // contents instead of getting null.
        public void encode(ByteBuf buffer, GuildPartyStatePayload value) {
            (value.state == null ? GuildPartyState.EMPTY : value.state).encode(buffer);
        }
    };

    @Override
    public Type<GuildPartyStatePayload> type() {
        return TYPE;
    }

    public static void handle(GuildPartyStatePayload payload, IPayloadContext context) {
        // enqueueWork moves the client update off the network thread and onto the main thread.
        context.enqueueWork(() -> GuildPartyClient.handleState(payload.state()));
    }
}
