/*
 * Looks an advancement up by id on the player's server and completes it for that player by
 * awarding each criterion still remaining. The two public methods only fix which id is used.
 */
package com.elnovan.data;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Awards the guild's advancements; each is granted by completing all of its remaining criteria.
 */
public final class GuildAdvancementService {
    public static final ResourceLocation GUILD_ROOKIE = ResourceLocation.fromNamespaceAndPath("elnovan", "guild_rookie");
    public static final ResourceLocation CRAFTSMANS_REQUEST = ResourceLocation.fromNamespaceAndPath("elnovan", "craftsmans_request");

    private GuildAdvancementService() {
    }

    public static boolean grantGuildRookie(ServerPlayer player) {
        return grant(player, GUILD_ROOKIE);
    }

    public static boolean grantCraftsmansRequest(ServerPlayer player) {
        return grant(player, CRAFTSMANS_REQUEST);
    }

    private static boolean grant(ServerPlayer player, ResourceLocation id) {
        AdvancementHolder advancement = player.server.getAdvancements().get(id);
        // An id the server does not know yields false.
        if (advancement == null) {
            return false;
        }
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        // An advancement already done yields false, so true means this call finished it.
        if (progress.isDone()) {
            return false;
        }
        // Every remaining criterion is awarded, not just one, and that is what makes the progress
        // done.
        for (String criterion : progress.getRemainingCriteria()) {
            player.getAdvancements().award(advancement, criterion);
        }
        return true;
    }
}
