/*
 * Works out how much a player's guild task rewards are cut, based on the success rate in their
 * member data, and applies those cuts to reward amounts. forPlayer reads the attachment and picks
 * one of four tiers. The returned record's adjust methods then scale each item and experience
 * reward. Coin items lose a percentage, while other items pass through unchanged unless the lowest
 * tier zeroes them.
 */
package com.elnovan.data;

import com.elnovan.GuildGameRules;
import com.elnovan.registry.GuildAttachments;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public record GuildTaskRewardPenalty(
        int currencyPenaltyPercent,
        int experiencePenaltyPercent,
        boolean suppressNonCurrencyItems
) {
    /**
     * Also returned whenever no cut applies, so callers can always use the adjust methods without
     * a null check.
     */
    public static final GuildTaskRewardPenalty NONE = new GuildTaskRewardPenalty(0, 0, false);
    private static final Set<ResourceLocation> CURRENCY_ITEMS = Set.of(
            ResourceLocation.fromNamespaceAndPath("tensura", "bronze_coin"),
            ResourceLocation.fromNamespaceAndPath("tensura", "silver_coin"),
            ResourceLocation.fromNamespaceAndPath("tensura", "gold_coin"),
            ResourceLocation.fromNamespaceAndPath("tensura", "stellar_gold_coin")
    );

    public static GuildTaskRewardPenalty forPlayer(ServerPlayer player) {
        // A null player, a disabled game rule or zero resolved tasks all give NONE; the zero check
        // also prevents division by zero below.
        if (player == null || !GuildGameRules.applyLowSuccessRateRewardPenalty(player)) {
            return NONE;
        }

        GuildMemberData memberData = player.getData(GuildAttachments.GUILD_MEMBER);
        int resolvedTasks = memberData.successfulTasks() + memberData.failureCount();
        if (resolvedTasks <= 0) {
            return NONE;
        }

        // Successes as a percent of successes plus failures: 7 of 10 gives 70.0, which is not
        // under 70, so the under-80 tier (10% coins, 2% experience) applies.
        double successRate = memberData.successfulTasks() * 100.0D / resolvedTasks;
        if (successRate < 60.0D) {
            return new GuildTaskRewardPenalty(20, 3, true);
        }
        if (successRate < 70.0D) {
            return new GuildTaskRewardPenalty(20, 3, false);
        }
        if (successRate < 80.0D) {
            return new GuildTaskRewardPenalty(10, 2, false);
        }
        if (successRate < 90.0D) {
            return new GuildTaskRewardPenalty(5, 1, false);
        }
        return NONE;
    }

    public static boolean isCurrencyItem(ResourceLocation itemId) {
        return CURRENCY_ITEMS.contains(itemId);
    }

    public int adjustItemRewardAmount(ResourceLocation itemId, int amount) {
        if (isCurrencyItem(itemId)) {
            return adjustCurrencyAmount(amount);
        }
        // Non-coin items keep their amount, with negatives clamped to 0, unless the tier
        // suppresses them.
        return suppressNonCurrencyItems ? 0 : Math.max(0, amount);
    }

    public int adjustCurrencyAmount(int amount) {
        if (amount <= 0 || currencyPenaltyPercent <= 0) {
            return Math.max(0, amount);
        }

        // The penalty rounds up and is at least 1, and the result is at least 1: 15 coins at 20%
        // lose ceil(3.0)=3 and give 12, while 1 coin loses 1 but still returns 1.
        int penalty = Math.max(1, (int) Math.ceil(amount * (currencyPenaltyPercent / 100.0D)));
        return Math.max(1, amount - penalty);
    }

    public int adjustExperienceAmount(int amount) {
        if (amount <= 0 || experiencePenaltyPercent <= 0) {
            return Math.max(0, amount);
        }

        // Unlike coins, this penalty rounds to nearest and may be 0: 10 XP at 3% gives
        // round(0.3)=0 and stays 10, while 50 at 3% gives round(1.5)=2 and leaves 48.
        int penalty = (int) Math.round(amount * (experiencePenaltyPercent / 100.0D));
        return Math.max(1, amount - Math.max(0, penalty));
    }
}
