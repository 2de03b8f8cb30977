// Stand-in for NeoForge's PacketDistributor (not served by any registry): an in-process loopback between the server and the one client; what is sent is handled on the receiving side's next tick.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private static final Map<UUID, List<CustomPacketPayload>> SENT = new HashMap<>();
    private static final List<Queued> QUEUED = new ArrayList<>();

    private PacketDistributor() {}

    /**
     * Unlike NeoForge, which sends over the connection, this stub encodes each payload at once and
     * queues it until handleServerBound runs.
     */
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
        deliver(PayloadRegistrar.toServer(payload.type().id()), payload, sender, true);
        for (CustomPacketPayload more : payloads) deliver(PayloadRegistrar.toServer(more.type().id()), more, sender, true);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendOne(player, payload);
        for (CustomPacketPayload more : payloads) sendOne(player, more);
    }

    public static List<CustomPacketPayload> sentTo(ServerPlayer player) {
        return SENT.computeIfAbsent(player.getUUID(), uuid -> new ArrayList<>());
    }

    /**
     * This also records each payload in sentTo's per-player list, a record NeoForge does not keep.
     */
    private static void sendOne(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.toClient(payload.type().id());
        if (registration == null) throw new IllegalStateException("Payload not registered to the client: " + payload.type().id());
        sentTo(player).add(payload);
        deliver(registration, payload, player, false);
    }

    private static void deliver(PayloadRegistrar.Registration<?> registration, CustomPacketPayload payload, ServerPlayer player, boolean toServer) {
        if (registration == null) throw new IllegalStateException("Payload not registered to the server: " + payload.type().id());
        QUEUED.add(new Queued(registration, encode(registration, payload, player), player, toServer));
    }

    /** The server's tick: handles, in the order sent, what its players sent before the tick began. */
    public static void handleServerBound(MinecraftServer server) {
        due(true, player -> player.getServer() == server).forEach(queued -> handle(queued.registration(), queued.buf(), queued.player()));
    }

    /** The client's tick: handles what was sent, before the tick began, to the server player the client is the copy of. */
    public static void handleClientBound(@Nullable ServerPlayer connected, Player client) {
        due(false, player -> player == connected).forEach(queued -> handle(queued.registration(), queued.buf(), client));
    }

    private static List<Queued> due(boolean toServer, Predicate<ServerPlayer> players) {
        List<Queued> due = new ArrayList<>();
        QUEUED.removeIf(queued -> queued.toServer() == toServer && players.test(queued.player()) && due.add(queued));
        return due;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> RegistryFriendlyByteBuf encode(PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload, Player receiver) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.registryAccess());
        registration.codec().encode(buf, (T) payload);
        return buf;
    }

    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> registration, RegistryFriendlyByteBuf buf, Player receiver) {
        T decoded = registration.codec().decode(buf);
        IPayloadHandler<T> handler = registration.handler();
        handler.handle(decoded, new Context(receiver));
    }

    private record Queued(PayloadRegistrar.Registration<?> registration, RegistryFriendlyByteBuf buf, ServerPlayer player, boolean toServer) {}

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // The task runs at once on the calling thread and a finished future is returned, where
            // NeoForge queues it for the main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
