/*
 * Tells the client to open the content of a carried guild task named by a resource location.
 */
package com.elnovan.network;

import com.elnovan.client.GuildTaskClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenGuildTaskContentPayload(ResourceLocation taskId) implements CustomPacketPayload {
    public static final Type<OpenGuildTaskContentPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "open_guild_task_content"));
    /**
     * map wraps ResourceLocation's codec, so the wire form is only the encoded id: the record is
     * built on decode and taskId is read out on encode.
     */
    public static final StreamCodec<ByteBuf, OpenGuildTaskContentPayload> STREAM_CODEC =
            ResourceLocation.STREAM_CODEC.map(OpenGuildTaskContentPayload::new, OpenGuildTaskContentPayload::taskId);

    @Override
    public Type<OpenGuildTaskContentPayload> type() {
        return TYPE;
    }

    public static void handle(OpenGuildTaskContentPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> GuildTaskClient.openCarriedTask(payload.taskId()));
    }
}
