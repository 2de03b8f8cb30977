/*
 * Routes death, player-tick and server-tick events into the guild and dwarf task services. A death
 * first goes to the dwarf service if the victim is a dwarf. It then goes to tracked-task handling,
 * and only if that does not claim the death is a kill counted for a player killer. Player ticks
 * run the dialogue lock every tick and the task ticks every 20. Server ticks expire offers every
 * 20 ticks and auto-update commissions per rank on configured intervals.
 */
package com.elnovan;

import com.elnovan.config.GuildConfig;
import com.elnovan.data.DwarfTaskService;
import com.elnovan.data.GuildLevelData;
import com.elnovan.data.GuildTaskService;

import io.github.manasmods.tensura.entity.human.DwarfEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class GuildTaskEvents {
    private GuildTaskEvents() {
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof DwarfEntity dwarf && event.getEntity().level().getServer() != null) {
            DwarfTaskService.handleDwarfDeath(dwarf, event.getEntity().level().getServer());
        }

        Entity killer = event.getSource().getEntity();
        // When this returns true, the death was handled as a tracked task entity and is not also
        // counted as an ordinary kill.
        if (GuildTaskService.handleTrackedTaskEntityDeath(event.getEntity(), killer)) return;
        if (!(killer instanceof ServerPlayer player)) return;

        ResourceLocation entityType = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType());
        GuildTaskService.addKill(player, entityType, event.getEntity().blockPosition());
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        DwarfTaskService.tickDialogueLock(player);
        // Task ticks run every 20 player ticks, about once a second at 20 ticks per second; the
        // dialogue lock above still runs every tick.
        if (player.tickCount % 20 != 0) return;

        GuildTaskService.tickActiveTasks(player);
        DwarfTaskService.tick(player);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        int tickCount = event.getServer().getTickCount();
        // Skips tick 0, where every modulus check below would match.
        if (tickCount <= 0) return;
        if (tickCount % 20 == 0) {
            GuildTaskService.expireAvailableTasks(event.getServer());
            DwarfTaskService.tickTaskOffers(event.getServer());
        }

        int baseInterval = GuildConfig.commissionAutoUpdateTicks();
        // A non-positive base interval disables auto-update for every rank, even ranks with a
        // positive interval of their own.
        if (baseInterval <= 0) return;
        for (String rank : GuildLevelData.ranksUpToLevel(GuildLevelData.MAX_LEVEL)) {
            int interval = GuildConfig.commissionAutoUpdateTicksForRank(rank);
            // A rank interval of 1200 updates that rank at ticks 1200, 2400 and so on; ranks with
            // zero or negative intervals never update.
            if (interval > 0 && tickCount % interval == 0) {
                GuildTaskService.autoUpdateTasks(event.getServer(), rank);
            }
        }
    }
}
