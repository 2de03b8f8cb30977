// Stand-in for Minecraft's ClientLevel (not served by any registry): the client's level holding the local player copy; time, rules and registries shared with the server.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/**
 * Reads time, rules and registries from the integrated server, while Minecraft's ClientLevel keeps
 * its own copies synced over the network.
 */
public class ClientLevel extends Level {
    private final GameRules localRules = new GameRules();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }

    @Nullable
    private static MinecraftServer server() {
        return Minecraft.getInstance().getSingleplayerServer();
    }

    @Override
    public long getGameTime() {
        MinecraftServer server = server();
        return server != null ? server.overworld().getGameTime() : super.getGameTime();
    }

    @Override
    public GameRules getGameRules() {
        MinecraftServer server = server();
        return server != null ? server.getGameRules() : localRules;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server().registryAccess();
    }
}
