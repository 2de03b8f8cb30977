// Stand-in for NeoForge's PacketDistributor (not served by any registry): an in-process loopback between the server and the one client.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private static final Map<UUID, List<CustomPacketPayload>> SENT = new HashMap<>();

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = minecraft.getSingleplayerServer();
        if (minecraft.player == null || server == null) {
            throw new IllegalStateException("Not connected: no client player or no integrated server");
        }
        ServerPlayer sender = server.getPlayerList().getPlayer(minecraft.player.getUUID());
        if (sender == null) throw new IllegalStateException("The client's player is not on the server");
        sendToServerAs(sender, payload, payloads);
    }

    public static void sendToServerAs(ServerPlayer sender, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(PayloadRegistrar.toServer(payload.type().id()), payload, sender, "server");
        for (CustomPacketPayload more : payloads) deliver(PayloadRegistrar.toServer(more.type().id()), more, sender, "server");
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendOne(player, payload);
        for (CustomPacketPayload more : payloads) sendOne(player, more);
    }

    public static List<CustomPacketPayload> sentTo(ServerPlayer player) {
        return SENT.computeIfAbsent(player.getUUID(), uuid -> new ArrayList<>());
    }

    private static void sendOne(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.toClient(payload.type().id());
        if (registration == null) throw new IllegalStateException("Payload not registered to the client: " + payload.type().id());
        sentTo(player).add(payload);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID())) {
            deliver(registration, payload, minecraft.player, "client");
        }
    }

    private static void deliver(PayloadRegistrar.Registration<?> registration, CustomPacketPayload payload, Player receiver, String side) {
        if (registration == null) throw new IllegalStateException("Payload not registered to the " + side + ": " + payload.type().id());
        handle(registration, payload, receiver);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload, Player receiver) {
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registration.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.registryAccess());
        codec.encode(buf, (T) payload);
        T decoded = codec.decode(buf);
        IPayloadHandler<T> handler = registration.handler();
        handler.handle(decoded, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
