/*
 * Asks the server to dismiss a failed guild task, named by its resource location, for the sending
 * player. Like the completion request, its codec is ResourceLocation's stream codec mapped onto
 * the record. Its handler passes the player and id to GuildTaskService.dismissFailedTask without
 * answering.
 */
package com.elnovan.network;

import com.elnovan.data.GuildTaskService;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DismissFailedGuildTaskPayload(ResourceLocation taskId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DismissFailedGuildTaskPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "dismiss_failed_guild_task"));

    public static final StreamCodec<ByteBuf, DismissFailedGuildTaskPayload> STREAM_CODEC = ResourceLocation.STREAM_CODEC.map(
            DismissFailedGuildTaskPayload::new,
            DismissFailedGuildTaskPayload::taskId);

    @Override
    public Type<DismissFailedGuildTaskPayload> type() {
        return TYPE;
    }

    public static void handle(DismissFailedGuildTaskPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Any context whose player is not a ServerPlayer is ignored without a reply.
            if (context.player() instanceof ServerPlayer player) {
                GuildTaskService.dismissFailedTask(player, payload.taskId());
            }
        });
    }
}
