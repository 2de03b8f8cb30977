/*
 * Drives the mod from a console. It builds a mod event bus and container, constructs TensuraGuild
 * on them and loads the mod, then logs in one player on a new server and connects a client to it.
 * Each non-blank input line is echoed and run as that player's command, then the server and the
 * client each tick once. After that the messages queued for the player and for the console are
 * printed and cleared.
 */
package com.elnovan.example;

import com.elnovan.TensuraGuild;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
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
 * Plays the host's part: loads the mod, starts a server with one operator player and runs the chat
 * commands read from standard input, one a line, printing what the player and the console are told.
 */
public final class GuildServerExample {
    private GuildServerExample() {
    }

    public static void main(String[] args) throws Exception {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(TensuraGuild.MOD_ID);
        new TensuraGuild(modBus, container);
        ModLoader.load(modBus, container);

        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = server.getPlayerList().login("Player", true);
        Minecraft client = Minecraft.getInstance();
        client.connect(server, player);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reading stops at end of input, when readLine returns null; blank lines are skipped
        // without ticking.
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line.trim());
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.trim());
            server.tickServer();
            client.tick();
            print("[Player] ", player.receivedMessages);
            print("[Console] ", server.consoleMessages);
        }
    }

    private static void print(String prefix, List<Component> messages) {
        messages.forEach(message -> System.out.println(prefix + message.getString()));
        // Clearing after printing keeps each command's output apart, so no message is printed
        // twice.
        messages.clear();
    }
}
