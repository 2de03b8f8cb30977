/*
 * Carries one party chat message from a client to the server. The codec reads and writes one UTF
 * string, capped at GuildPartyState.MAX_MESSAGE_CONTENT_LENGTH on both sides. The handler runs on
 * the main thread through enqueueWork and passes the text to GuildPartyService.sendChat, but only
 * when the context player is a ServerPlayer.
 */
package com.elnovan.network;

import com.elnovan.data.GuildPartyService;
import com.elnovan.data.GuildPartyState;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GuildPartyChatPayload(String content) implements CustomPacketPayload {
    public static final Type<GuildPartyChatPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "guild_party_chat"));
    public static final StreamCodec<ByteBuf, GuildPartyChatPayload> STREAM_CODEC = new StreamCodec<>() {
        public GuildPartyChatPayload decode(ByteBuf buffer) {
            FriendlyByteBuf friendly = new FriendlyByteBuf(buffer);
            // readUtf uses the same cap as encode, so a longer string is rejected while decoding
            // rather than cut short.
            return new GuildPartyChatPayload(friendly.readUtf(GuildPartyState.MAX_MESSAGE_CONTENT_LENGTH));
        }

        public void encode(ByteBuf buffer, GuildPartyChatPayload value) {
            // A null content is written as the empty string, so a decoded record never holds null.
            new FriendlyByteBuf(buffer).writeUtf(value.content == null ? "" : value.content, GuildPartyState.MAX_MESSAGE_CONTENT_LENGTH);
        }
    };

    @Override
    public Type<GuildPartyChatPayload> type() {
        return TYPE;
    }

    public static void handle(GuildPartyChatPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            // In a client-side context the player is not a ServerPlayer, so the message is
            // dropped; otherwise the text goes to sendChat with no further checks here.
            if (sender instanceof ServerPlayer player) GuildPartyService.sendChat(player, payload.content);
        });
    }
}
