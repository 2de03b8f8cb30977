// Stand-in for Minecraft's LocalPlayer (not served by any registry): the client copy of the logged-in player, its inventory mirrored from the server.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile, int id) {
        super(level, profile);
        this.minecraft = minecraft;
        setId(id);
        setUUID(profile.getId());
    }

    @Nullable
    private ServerPlayer serverCopy() {
        MinecraftServer server = minecraft.getSingleplayerServer();
        return server == null ? null : server.getPlayerList().getPlayer(getUUID());
    }

    public void syncFromServer() {
        ServerPlayer source = serverCopy();
        if (source != null) {
            setPos(source.getX(), source.getY(), source.getZ());
            setYRot(source.getYRot());
            setXRot(source.getXRot());
        }
    }

    /**
     * Returns the integrated server player's own inventory, while Minecraft's client player holds
     * a separate copy updated by packets.
     */
    @Override
    public Inventory getInventory() {
        ServerPlayer source = serverCopy();
        return source != null ? source.getInventory() : super.getInventory();
    }
}
