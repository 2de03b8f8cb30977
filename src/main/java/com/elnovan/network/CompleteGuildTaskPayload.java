/*
 * Asks the server to complete the guild task with the given id for the sending player. The id is
 * the whole payload, encoded by mapping ResourceLocation's own stream codec onto the record. The
 * handler passes the player and id to GuildTaskService.completeTask and sends no reply of its own.
 */
package com.elnovan.network;

import com.elnovan.data.GuildTaskService;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CompleteGuildTaskPayload(ResourceLocation taskId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CompleteGuildTaskPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "complete_guild_task"));

    public static final StreamCodec<ByteBuf, CompleteGuildTaskPayload> STREAM_CODEC = ResourceLocation.STREAM_CODEC.map(
            CompleteGuildTaskPayload::new,
            CompleteGuildTaskPayload::taskId);

    @Override
    public Type<CompleteGuildTaskPayload> type() {
        return TYPE;
    }

    public static void handle(CompleteGuildTaskPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server player reaches the service call.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            GuildTaskService.completeTask(player, payload.taskId());
        });
    }
}
