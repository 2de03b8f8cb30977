// Stand-in for Minecraft's AbstractClientPlayer (not served by any registry): a player as seen by the client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // Starts at the origin, not the level's spawn.
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.clientLevel = level;
    }
}
