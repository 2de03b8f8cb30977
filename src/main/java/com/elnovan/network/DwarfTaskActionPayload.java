/*
 * Carries one of three dwarf task actions together with the network id of the entity it targets.
 * The handler checks for a server player first. It then routes accept, submit and guild map claim
 * requests to the matching DwarfTaskService method, passing the entity id through unchanged.
 */
package com.elnovan.network;

import com.elnovan.data.DwarfTaskService;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DwarfTaskActionPayload(Action action, int entityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DwarfTaskActionPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "dwarf_task_action"));

    /**
     * This codec is written by hand instead of with composite: the enum is sent as its ordinal in
     * a VarInt, followed by the entity id as a VarInt.
     */
    public static final StreamCodec<ByteBuf, DwarfTaskActionPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DwarfTaskActionPayload decode(ByteBuf buffer) {
            FriendlyByteBuf buf = new FriendlyByteBuf(buffer);
            // readEnum indexes the constants by the received ordinal, so a value outside 0 to 2
            // fails decoding.
            return new DwarfTaskActionPayload(buf.readEnum(Action.class), buf.readVarInt());
        }

        @Override
        public void encode(ByteBuf buffer, DwarfTaskActionPayload value) {
            FriendlyByteBuf buf = new FriendlyByteBuf(buffer);
            buf.writeEnum(value.action);
            buf.writeVarInt(value.entityId);
        }
    };

    @Override
    public Type<DwarfTaskActionPayload> type() {
        return TYPE;
    }

    public static void handle(DwarfTaskActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            switch (payload.action) {
                case ACCEPT -> DwarfTaskService.acceptTask(player, payload.entityId);
                case SUBMIT -> DwarfTaskService.submitTask(player, payload.entityId);
                case CLAIM_GUILD_MAP -> DwarfTaskService.claimGuildMapReward(player, payload.entityId);
            }
        });
    }

    /**
     * The order of the constants is the wire format: ACCEPT is 0, SUBMIT is 1 and CLAIM_GUILD_MAP
     * is 2, so client and server must share this exact order.
     */
    public enum Action {
        ACCEPT,
        SUBMIT,
        CLAIM_GUILD_MAP
    }
}
