/*
 * Registers two boolean game rules that both default to true, and reads them from a player's
 * level. Changing the guild-prefix rule resyncs public member data and refreshes names for every
 * online player, so the prefix appears or disappears at once. register() must run before either
 * getter, because the keys stay null until it assigns them.
 */
package com.elnovan;

import com.elnovan.data.GuildMemberService;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

public final class GuildGameRules {
    /**
     * Null until register() assigns the key; getters called earlier would pass null to the rule
     * lookup.
     */
    public static GameRules.Key<GameRules.BooleanValue> SHOW_GUILD_PREFIX;
    public static GameRules.Key<GameRules.BooleanValue> APPLY_LOW_SUCCESS_RATE_REWARD_PENALTY;

    private GuildGameRules() {
    }

    public static void register() {
        SHOW_GUILD_PREFIX = GameRules.register("showTensuraGuildPrefix", GameRules.Category.CHAT,
                GameRules.BooleanValue.create(true, GuildGameRules::onShowGuildPrefixChanged));
        // No change callback is given here, so toggling this rule only takes effect where the rule
        // is next read.
        APPLY_LOW_SUCCESS_RATE_REWARD_PENALTY = GameRules.register("applyTensuraGuildLowSuccessRateRewardPenalty", GameRules.Category.PLAYER,
                GameRules.BooleanValue.create(true));
    }

    public static boolean showGuildPrefix(ServerPlayer player) {
        return player.level().getGameRules().getBoolean(SHOW_GUILD_PREFIX);
    }

    public static boolean applyLowSuccessRateRewardPenalty(ServerPlayer player) {
        return player.level().getGameRules().getBoolean(APPLY_LOW_SUCCESS_RATE_REWARD_PENALTY);
    }

    /**
     * The new value is not read here; the public data sync and name refresh look the rule up again
     * for each player.
     */
    private static void onShowGuildPrefixChanged(MinecraftServer server, GameRules.BooleanValue value) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            GuildMemberService.syncPublicData(player);
            GuildPlayerEvents.refreshNames(player);
        }
    }
}
