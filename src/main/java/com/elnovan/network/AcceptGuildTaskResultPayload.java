/*
 * Server-to-client reply to an accept request, carrying the task id and whether the server
 * accepted it. The handler passes the decoded record to GuildTaskClient on the main client thread.
 */
package com.elnovan.network;

import com.elnovan.client.GuildTaskClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AcceptGuildTaskResultPayload(ResourceLocation taskId, boolean accepted) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AcceptGuildTaskResultPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "accept_guild_task_result"));

    /**
     * The wire layout is the id followed by one boolean byte, and decoding feeds the values to the
     * constructor in that same order, so the field order here must match on both sides.
     */
    public static final StreamCodec<ByteBuf, AcceptGuildTaskResultPayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC,
            AcceptGuildTaskResultPayload::taskId,
            ByteBufCodecs.BOOL,
            AcceptGuildTaskResultPayload::accepted,
            AcceptGuildTaskResultPayload::new);

    @Override
    public Type<AcceptGuildTaskResultPayload> type() {
        return TYPE;
    }

    public static void handle(AcceptGuildTaskResultPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> GuildTaskClient.handleAcceptResult(payload));
    }
}
