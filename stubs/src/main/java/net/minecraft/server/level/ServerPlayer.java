// Stand-in for Minecraft's ServerPlayer (not served by any registry): a connection-less server player that records the messages it is sent.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final List<Component> receivedMessages = new ArrayList<>();
    private GameType gameType = GameType.SURVIVAL;
    @Nullable private PlayerAdvancements advancements;
    @Nullable private Component tabListDisplayName;
    private boolean hasTabListName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public PlayerAdvancements getAdvancements() {
        if (advancements == null) advancements = new PlayerAdvancements(this);
        return advancements;
    }

    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        advancements = that.getAdvancements();
        advancements.setPlayer(this);
        gameType = that.gameType;
        getAbilities().instabuild = that.getAbilities().instabuild;
        getAbilities().mayfly = that.getAbilities().mayfly;
        getAbilities().invulnerable = that.getAbilities().invulnerable;
        getAbilities().mayBuild = that.getAbilities().mayBuild;
        if (keepEverything) {
            getInventory().replaceWith(that.getInventory());
            setHealth(that.getHealth());
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
    }

    /**
     * Messages are appended to receivedMessages instead of being sent over a client connection as
     * Minecraft does.
     */
    public void sendSystemMessage(Component message) { receivedMessages.add(message); }
    /**
     * The overlay flag is ignored, so action-bar text lands in the same list as chat. Minecraft
     * shows such text above the hotbar.
     */
    public void sendSystemMessage(Component message, boolean overlay) { receivedMessages.add(message); }
    /**
     * actionBar is ignored here as well, unlike Minecraft, which routes the message to the action
     * bar.
     */
    public void displayClientMessage(Component message, boolean actionBar) { receivedMessages.add(message); }

    /**
     * Abilities are set straight from the new mode. Unlike Minecraft's ServerPlayer, no packet
     * tells a client of the change.
     */
    public boolean setGameMode(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        getAbilities().instabuild = type == GameType.CREATIVE;
        getAbilities().mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        getAbilities().invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        getAbilities().mayBuild = type == GameType.SURVIVAL || type == GameType.CREATIVE;
        if (!getAbilities().mayfly) getAbilities().flying = false;
        getAbilities().flying = getAbilities().flying || type == GameType.SPECTATOR;
        return true;
    }

    public boolean isCreative() { return gameType == GameType.CREATIVE; }
    public boolean isSpectator() { return gameType == GameType.SPECTATOR; }

    public CommandSourceStack createCommandSourceStack() { return CommandSourceStack.forPlayer(this); }

    @Nullable public Component getTabListDisplayName() {
        if (!hasTabListName) { tabListDisplayName = computeTabListName(); hasTabListName = true; }
        return tabListDisplayName;
    }

    public void refreshTabListName() {
        tabListDisplayName = computeTabListName();
        hasTabListName = true;
    }

    @Nullable private Component computeTabListName() {
        PlayerEvent.TabListNameFormat event = new PlayerEvent.TabListNameFormat(this);
        NeoForge.EVENT_BUS.post(event);
        return event.getDisplayName();
    }
}
