/*
 * Opens the dwarf task dialogue on the client. The payload carries the entity id, the Mode, a
 * speaker name, three text keys for the offer, active and ready stages, held and required counts,
 * and the remaining ticks. A hand-written codec keeps encode and decode in the same field order
 * with fixed string caps, and the handler passes the payload to DwarfTaskClient.open on the main
 * thread.
 */
package com.elnovan.network;

import com.elnovan.client.DwarfTaskClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenDwarfTaskDialoguePayload(int entityId,
                                           Mode mode,
                                           String speakerName,
                                           String offerKey,
                                           String activeKey,
                                           String readyKey,
                                           int heldCount,
                                           int requiredCount,
                                           long remainingTicks) implements CustomPacketPayload {
    public static final Type<OpenDwarfTaskDialoguePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "open_dwarf_task_dialogue"));

    public static final StreamCodec<ByteBuf, OpenDwarfTaskDialoguePayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public OpenDwarfTaskDialoguePayload decode(ByteBuf buffer) {
            FriendlyByteBuf buf = new FriendlyByteBuf(buffer);
            // The argument order must match encode's write order exactly, and so must the caps (64
            // for the speaker, 128 for each key); with a mismatch, readUtf would reject strings
            // that encode accepted.
            return new OpenDwarfTaskDialoguePayload(
                    buf.readVarInt(), buf.readEnum(Mode.class),
                    buf.readUtf(64), buf.readUtf(128), buf.readUtf(128), buf.readUtf(128),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarLong());
        }

        @Override
        public void encode(ByteBuf buffer, OpenDwarfTaskDialoguePayload value) {
            FriendlyByteBuf buf = new FriendlyByteBuf(buffer);
            buf.writeVarInt(value.entityId);
            // writeEnum sends the ordinal, so Mode's constant order is part of the wire format.
            buf.writeEnum(value.mode);
            // Null strings go out as empty strings, so the receiver sees "" and never null.
            buf.writeUtf(value.speakerName == null ? "" : value.speakerName, 64);
            buf.writeUtf(value.offerKey == null ? "" : value.offerKey, 128);
            buf.writeUtf(value.activeKey == null ? "" : value.activeKey, 128);
            buf.writeUtf(value.readyKey == null ? "" : value.readyKey, 128);
            buf.writeVarInt(value.heldCount);
            buf.writeVarInt(value.requiredCount);
            // remainingTicks uses a VarLong; for example, 1200 ticks takes two bytes because it is
            // above 127.
            buf.writeVarLong(value.remainingTicks);
        }
    };

    /**
     * Reordering or inserting constants shifts the ordinals, which changes how both sides read the
     * mode.
     */
    public enum Mode { OFFER, ACTIVE, READY, GUILD_MAP_REWARD }

    @Override
    public Type<OpenDwarfTaskDialoguePayload> type() {
        return TYPE;
    }

    public static void handle(OpenDwarfTaskDialoguePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> DwarfTaskClient.open(payload));
    }
}
