// Stand-in for Tensura's TensuraGameRules (not served by any registry): Tensura's game rules.
package io.github.manasmods.tensura.world;

import net.minecraft.world.level.GameRules;

public class TensuraGameRules {
    public static final GameRules.Key<GameRules.BooleanValue> TENSURA_DISPLAY_NAME = GameRules.register("tensuraDisplayName", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));
}
