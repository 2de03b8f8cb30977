/*
 * Carries a client request to accept a guild task, identified only by its resource location, to
 * the server. The handler resolves the sending server player and asks GuildTaskService to accept
 * the task, stamped with the current game time. It then answers with an
 * AcceptGuildTaskResultPayload that echoes the same id, so the client learns the outcome whether
 * or not the task was accepted.
 */
package com.elnovan.network;

import com.elnovan.data.GuildTaskService;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AcceptGuildTaskPayload(ResourceLocation taskId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AcceptGuildTaskPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "accept_guild_task"));

    public static final StreamCodec<ByteBuf, AcceptGuildTaskPayload> STREAM_CODEC = ResourceLocation.STREAM_CODEC.map(
            AcceptGuildTaskPayload::new,
            AcceptGuildTaskPayload::taskId);

    @Override
    public Type<AcceptGuildTaskPayload> type() {
        return TYPE;
    }

    public static void handle(AcceptGuildTaskPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A context without a server player ends here, so no result packet is sent.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // The level's game time, in ticks, is passed as the moment of acceptance.
            boolean accepted = GuildTaskService.acceptTask(player, payload.taskId(), player.serverLevel().getGameTime());
            PacketDistributor.sendToPlayer(player, new AcceptGuildTaskResultPayload(payload.taskId(), accepted));
        });
    }
}
