// Stand-in for Minecraft's CommandSourceStack (not served by any registry): who runs a command, where, with what permission, and where feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(Component.literal("A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY = new SimpleCommandExceptionType(Component.literal("An entity is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    @Nullable private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    public static CommandSourceStack forPlayer(ServerPlayer player) {
        MinecraftServer server = player.server;
        // Every operator gets level 4 and everyone else 0, whereas Minecraft uses the level stored
        // in the player's op-list entry, which may be 1 to 4.
        int permission = server.getPlayerList().isOp(player.getGameProfile()) ? 4 : 0;
        return new CommandSourceStack(player::sendSystemMessage, player.position(), player.serverLevel(), permission,
                player.getGameProfile().getName(), player.getDisplayName(), server, player);
    }

    public static CommandSourceStack forServer(MinecraftServer server) {
        // Console feedback is stored in server.consoleMessages rather than logged, and the
        // position is the origin rather than the overworld spawn used by Minecraft.
        return new CommandSourceStack(message -> server.consoleMessages.add(message), Vec3.ZERO, server.overworld(), 4,
                "Server", Component.literal("Server"), server, null);
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public Component getDisplayName() { return displayName; }
    public Vec3 getPosition() { return worldPosition; }
    public ServerLevel getLevel() { return level; }
    public MinecraftServer getServer() { return server; }
    @Nullable public Entity getEntity() { return entity; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    @Nullable public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public void sendSystemMessage(Component message) { source.sendSystemMessage(message); }

    public void sendSuccess(Supplier<Component> supplier, boolean allowLogging) {
        boolean feedback = source.acceptsSuccess();
        boolean admins = allowLogging && source.shouldInformAdmins();
        if (!feedback && !admins) return;
        Component message = supplier.get();
        if (feedback) source.sendSystemMessage(message);
        if (admins) broadcastToAdmins(message);
    }

    /**
     * Ignores the sendCommandFeedback and logAdminCommands game rules that Minecraft checks, and
     * sends a plain literal rather than Minecraft's translated grey admin line.
     */
    private void broadcastToAdmins(Component message) {
        Component notice = Component.literal("[" + textName + ": " + message.getString() + "]");
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player != entity && server.getPlayerList().isOp(player.getGameProfile())) player.sendSystemMessage(notice);
        }
        if (entity != null) server.consoleMessages.add(notice);
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure()) source.sendSystemMessage(message);
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) names.add(player.getGameProfile().getName());
        return names;
    }
}
