/*
 * Carries party commands from the client: an action, an optional target player id, and an optional
 * text value such as a party name. Static factories build each action with the fields it needs and
 * fill the rest with EMPTY_UUID or an empty string. The handler dispatches by action to
 * GuildPartyService on the server. The codec writes all three fields for every action, so unused
 * ones still travel on the wire.
 */
package com.elnovan.network;

import com.elnovan.data.GuildPartyService;
import com.elnovan.data.GuildPartyState;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GuildPartyActionPayload(Action action, UUID targetId, String value) implements CustomPacketPayload {
    /**
     * Written in place of a target id when an action has none or the target is null.
     */
    private static final UUID EMPTY_UUID = new UUID(0L, 0L);

    public static final CustomPacketPayload.Type<GuildPartyActionPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "guild_party_action"));

    public static final StreamCodec<ByteBuf, GuildPartyActionPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public GuildPartyActionPayload decode(ByteBuf buffer) {
            FriendlyByteBuf buf = new FriendlyByteBuf(buffer);
            // The text is limited to MAX_PARTY_NAME_LENGTH characters in both directions, and
            // longer text makes FriendlyByteBuf fail encoding or decoding instead of being cut
            // short.
            return new GuildPartyActionPayload(buf.readEnum(Action.class), buf.readUUID(), buf.readUtf(GuildPartyState.MAX_PARTY_NAME_LENGTH));
        }

        @Override
        public void encode(ByteBuf buffer, GuildPartyActionPayload value) {
            FriendlyByteBuf buf = new FriendlyByteBuf(buffer);
            buf.writeEnum(value.action);
            // Nulls are replaced before writing because writeUUID and writeUtf cannot write a
            // null.
            buf.writeUUID(value.targetId == null ? EMPTY_UUID : value.targetId);
            buf.writeUtf(value.value == null ? "" : value.value, GuildPartyState.MAX_PARTY_NAME_LENGTH);
        }
    };

    /**
     * Asks the server to resend the player's party state, so neither the target nor the text is
     * used.
     */
    public static GuildPartyActionPayload requestSync() {
        return new GuildPartyActionPayload(Action.REQUEST_SYNC, EMPTY_UUID, "");
    }

    public static GuildPartyActionPayload create(String name) {
        return new GuildPartyActionPayload(Action.CREATE, EMPTY_UUID, name);
    }

    public static GuildPartyActionPayload join(String name) {
        return new GuildPartyActionPayload(Action.JOIN, EMPTY_UUID, name);
    }

    public static GuildPartyActionPayload leave() {
        return new GuildPartyActionPayload(Action.LEAVE, EMPTY_UUID, "");
    }

    /**
     * Only KICK carries a real target id, while CREATE and JOIN carry the party name in value
     * instead.
     */
    public static GuildPartyActionPayload kick(UUID targetId) {
        return new GuildPartyActionPayload(Action.KICK, targetId, "");
    }

    @Override
    public Type<GuildPartyActionPayload> type() {
        return TYPE;
    }

    public static void handle(GuildPartyActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            switch (payload.action) {
                case REQUEST_SYNC -> GuildPartyService.syncToPlayer(player);
                case CREATE -> GuildPartyService.createParty(player, payload.value);
                case JOIN -> GuildPartyService.requestJoin(player, payload.value);
                case LEAVE -> GuildPartyService.leaveParty(player);
                case KICK -> GuildPartyService.kickMember(player, payload.targetId);
            }
        });
    }

    /**
     * Actions are sent by ordinal through writeEnum, so the order of the constants must stay the
     * same on client and server.
     */
    public enum Action {
        REQUEST_SYNC,
        CREATE,
        JOIN,
        LEAVE,
        KICK
    }
}
