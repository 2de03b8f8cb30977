/*
 * Builds a NeoForge config spec holding six integer guild settings and exposes each one through a
 * static getter. Every getter goes through getLoadedInt, which returns the matching DEFAULT
 * constant until SPEC reports it is loaded. Callers can therefore ask for settings early and still
 * get sensible numbers. Each DEFAULT constant is used both as the spec's default and as that
 * fallback, so changing one changes both paths.
 */
package com.elnovan.config;

import com.elnovan.data.GuildTaskTime;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class GuildConfig {
    public static final int DEFAULT_COMMISSION_TIME_LIMIT_TICKS = 72000;
    public static final int DEFAULT_COMMISSION_AUTO_UPDATE_TICKS = 28800;
    /**
     * Seven commission days of 28800 ticks each, 201600 ticks.
     */
    public static final int DEFAULT_COMMISSION_WITHDRAW_TICKS = 7 * GuildTaskTime.COMMISSION_DAY_TICKS;
    /**
     * The default sits at the top of the 1 to 9 range defined for this setting below.
     */
    public static final int DEFAULT_COMMISSION_BOARD_MAX_TASKS = 9;
    public static final int DEFAULT_DWARF_TASKS_FOR_GUILD_MAP = 3;
    public static final int DEFAULT_SHOP_REFRESH_DAYS = 7;

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue COMMISSION_TIME_LIMIT_TICKS;
    public static final ModConfigSpec.IntValue COMMISSION_AUTO_UPDATE_TICKS;
    public static final ModConfigSpec.IntValue COMMISSION_WITHDRAW_TICKS;
    public static final ModConfigSpec.IntValue COMMISSION_BOARD_MAX_TASKS;
    public static final ModConfigSpec.IntValue DWARF_TASKS_FOR_GUILD_MAP;
    public static final ModConfigSpec.IntValue SHOP_REFRESH_DAYS;

    static {
        // Every value must be defined on this builder before build() at the end of the block, so
        // that all six IntValues belong to SPEC.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // The lower bound of 0 is allowed so that the setting can mean "disabled", as its own
        // comment describes.
        COMMISSION_TIME_LIMIT_TICKS = builder
                .comment("Time limit for guild commission tasks in game ticks. 72000 ticks = 60 real minutes at 20 TPS. Set to 0 to disable the limit.")
                .defineInRange("commissionTimeLimitTicks", DEFAULT_COMMISSION_TIME_LIMIT_TICKS, 0, Integer.MAX_VALUE);

        COMMISSION_AUTO_UPDATE_TICKS = builder
                .comment("Interval in game ticks for automatically adding one commission to the task board. 28800 ticks = 24 real minutes at 20 TPS. Set to 0 to disable automatic updates.")
                .defineInRange("commissionAutoUpdateTicks", DEFAULT_COMMISSION_AUTO_UPDATE_TICKS, 0, Integer.MAX_VALUE);

        COMMISSION_WITHDRAW_TICKS = builder
                .comment("Time before an unaccepted commission is withdrawn from the task board. 201600 ticks = 7 commission days, where 28800 ticks is one day. Set to 0 to disable withdrawal.")
                .defineInRange("commissionWithdrawTicks", DEFAULT_COMMISSION_WITHDRAW_TICKS, 0, Integer.MAX_VALUE);

        // Unlike the tick settings, zero is excluded here, so a loaded value keeps room for at
        // least one commission on the board.
        COMMISSION_BOARD_MAX_TASKS = builder
                .comment("Maximum number of commissions shown on the task board. The board will not auto-update when this many commissions are already available.")
                .defineInRange("commissionBoardMaxTasks", DEFAULT_COMMISSION_BOARD_MAX_TASKS, 1, 9);

        // The minimum of 1 means the map reward always requires at least one completed dwarf
        // commission.
        DWARF_TASKS_FOR_GUILD_MAP = builder
                .comment("Number of completed dwarf commissions required before a dwarf offers the Adventurer Guild map reward.")
                .defineInRange("dwarfTasksForGuildMap", DEFAULT_DWARF_TASKS_FOR_GUILD_MAP, 1, Integer.MAX_VALUE);

        SHOP_REFRESH_DAYS = builder
                .comment("Number of vanilla game days between reputation shop refreshes. One game day is 24000 ticks.")
                .defineInRange("shopRefreshDays", DEFAULT_SHOP_REFRESH_DAYS, 1, Integer.MAX_VALUE);

        SPEC = builder.build();
    }

    private GuildConfig() {
    }

    public static int commissionTimeLimitTicks() {
        return getLoadedInt(COMMISSION_TIME_LIMIT_TICKS, DEFAULT_COMMISSION_TIME_LIMIT_TICKS);
    }

    public static int commissionAutoUpdateTicks() {
        return getLoadedInt(COMMISSION_AUTO_UPDATE_TICKS, DEFAULT_COMMISSION_AUTO_UPDATE_TICKS);
    }

    /**
     * The rank argument is not read, so every rank currently gets the same global interval.
     */
    public static int commissionAutoUpdateTicksForRank(String rank) {
        return commissionAutoUpdateTicks();
    }

    public static int commissionWithdrawTicks() {
        return getLoadedInt(COMMISSION_WITHDRAW_TICKS, DEFAULT_COMMISSION_WITHDRAW_TICKS);
    }

    public static int commissionBoardMaxTasks() {
        return getLoadedInt(COMMISSION_BOARD_MAX_TASKS, DEFAULT_COMMISSION_BOARD_MAX_TASKS);
    }

    public static int dwarfTasksForGuildMap() {
        return getLoadedInt(DWARF_TASKS_FOR_GUILD_MAP, DEFAULT_DWARF_TASKS_FOR_GUILD_MAP);
    }

    public static int shopRefreshDays() {
        return getLoadedInt(SHOP_REFRESH_DAYS, DEFAULT_SHOP_REFRESH_DAYS);
    }

    /**
     * Checks whether the shared SPEC is loaded rather than checking the individual value, so this
     * one check covers all six settings.
     */
    private static int getLoadedInt(ModConfigSpec.IntValue value, int fallback) {
        if (!SPEC.isLoaded()) {
            return fallback;
        }

        return value.get();
    }
}
