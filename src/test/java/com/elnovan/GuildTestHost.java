package com.elnovan;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

/**
 * The host's part for tests: the mod is loaded once per JVM (its listeners live on the global bus),
 * and each host is a new server with one logged-in operator whose client copy is connected.
 */
public final class GuildTestHost {
    private static boolean loaded;

    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.getInstance();

    public GuildTestHost() {
        loadMod();
        this.server = new MinecraftServer();
        this.player = this.server.getPlayerList().login("Player", true);
        this.client.setScreen(null);
        this.client.connect(this.server, this.player);
    }

    public static synchronized void loadMod() {
        if (!loaded) {
            IEventBus modBus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(TensuraGuild.MOD_ID);
            new TensuraGuild(modBus, container);
            ModLoader.load(modBus, container);
            loaded = true;
        }
    }

    /** Logs in another player that has no client copy; it acts through its payloads alone. */
    public ServerPlayer login(String name, boolean op) {
        return this.server.getPlayerList().login(name, op);
    }

    /** Runs a chat command as the player, ticks once, and returns what the player was told. */
    public List<String> command(ServerPlayer source, String command) {
        source.receivedMessages.clear();
        this.server.getCommands().performPrefixedCommand(source.createCommandSourceStack(), command);
        this.tick(1);
        return source.receivedMessages.stream().map(Component::getString).toList();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            this.server.tickServer();
            this.client.tick();
        }
    }
}
