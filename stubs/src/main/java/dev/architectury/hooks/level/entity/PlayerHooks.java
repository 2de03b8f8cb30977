// Stand-in for Architectury's PlayerHooks (not served by any registry): player helpers (fake player = a NeoForge FakePlayer subclass).
package dev.architectury.hooks.level.entity;

import net.minecraft.world.entity.player.Player;

public final class PlayerHooks {
    private PlayerHooks() {}

    public static boolean isFake(Player player) {
        for (Class<?> type = player.getClass(); type != null; type = type.getSuperclass())
            if (type.getName().equals("net.neoforged.neoforge.common.util.FakePlayer")) return true;
        return false;
    }
}
