package com.elnovan;

import com.elnovan.data.GuildPartyService;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Blocks damage that one member of a guild party deals to another.
 */
public final class GuildPartyFriendlyFireEvents {
    private GuildPartyFriendlyFireEvents() {
    }

    /**
     * The attacker is the source's entity, so projectiles count for their owner.
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only hits where both the victim and the source's entity are players are checked; mob
        // damage and damage with no entity always go through.
        if (event.getEntity() instanceof ServerPlayer victim
                && event.getSource().getEntity() instanceof ServerPlayer attacker
                && GuildPartyService.arePartyMembers(attacker, victim)) {
            event.setCanceled(true);
        }
    }
}
