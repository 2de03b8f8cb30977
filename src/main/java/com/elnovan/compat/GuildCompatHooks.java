/*
 * Forwards guild events to an optional FTB Quests integration without linking against it. It looks
 * up the integration classes by name at run time and calls their static methods by reflection.
 * init must run first: it calls the task-type class's static init, and only if that succeeds does
 * it enable progress calls. Each on... method passes its player, and for guild tasks the rank, to
 * the same-named static method on the progress class. Two shared flags gate every call, and after
 * any reflective or linkage failure the integration stays off and the cause is logged.
 */
package com.elnovan.compat;

import com.elnovan.TensuraGuild;

import java.lang.reflect.InvocationTargetException;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * Common-side compatibility gateway. FTB Quests classes are resolved lazily so
 * Tensura Guild can start normally without that optional mod installed.
 */
public final class GuildCompatHooks {
    private static final String FTBQUESTS_MOD_ID = "ftbquests";
    private static final String FTBQUESTS_TASK_TYPES =
            "com.elnovan.compat.ftbquests.GuildFtbQuestTaskTypes";
    private static final String FTBQUESTS_PROGRESS =
            "com.elnovan.compat.ftbquests.GuildFtbQuestProgress";

    /**
     * Set only after init succeeds, so progress calls made before then are dropped.
     */
    private static boolean ftbQuestsInitialized;
    /**
     * Set on the first failure in init or in a progress call, and nothing here clears it, so every
     * later call returns early.
     */
    private static boolean ftbQuestsFailed;

    private GuildCompatHooks() {
    }

    public static void init() {
        if (!ModList.get().isLoaded(FTBQUESTS_MOD_ID) || ftbQuestsFailed) {
            return;
        }

        try {
            // Class.forName initializes the class, which runs its static field initializers. A
            // LinkageError such as NoClassDefFoundError is caught alongside the reflection errors.
            Class.forName(FTBQUESTS_TASK_TYPES).getMethod("init").invoke(null);
            ftbQuestsInitialized = true;
        } catch (ReflectiveOperationException | LinkageError exception) {
            ftbQuestsFailed = true;
            TensuraGuild.LOGGER.error(
                    "Failed to initialize FTB Quests compatibility",
                    unwrap(exception));
        }
    }

    public static void onDwarfTaskCompleted(ServerPlayer player) {
        invokeProgress("onDwarfTaskCompleted", new Class<?>[]{ServerPlayer.class}, player);
    }

    public static void onGuildTaskCompleted(ServerPlayer player, String rank) {
        invokeProgress(
                "onGuildTaskCompleted",
                new Class<?>[]{ServerPlayer.class, String.class},
                player,
                rank);
    }

    public static void onJoinedGuild(ServerPlayer player) {
        invokeProgress("onJoinedGuild", new Class<?>[]{ServerPlayer.class}, player);
    }

    public static void onAdventureExperienceChanged(ServerPlayer player) {
        invokeProgress(
                "onAdventureExperienceChanged",
                new Class<?>[]{ServerPlayer.class},
                player);
    }

    /**
     * The mod-loaded check runs again here. getMethod looks up by exact parameter types, so
     * parameterTypes must match the target signature. Otherwise it throws NoSuchMethodException,
     * which sets the failure flag and disables the integration.
     */
    private static void invokeProgress(String methodName, Class<?>[] parameterTypes, Object... args) {
        if (!ftbQuestsInitialized
                || ftbQuestsFailed
                || !ModList.get().isLoaded(FTBQUESTS_MOD_ID)) {
            return;
        }

        try {
            Class.forName(FTBQUESTS_PROGRESS).getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (ReflectiveOperationException | LinkageError exception) {
            ftbQuestsFailed = true;
            TensuraGuild.LOGGER.error(
                    "Failed to submit FTB Quests progress for {}",
                    methodName,
                    unwrap(exception));
        }
    }

    /**
     * Method.invoke wraps anything the target throws in InvocationTargetException, so the log gets
     * its cause instead of the wrapper.
     */
    private static Throwable unwrap(Throwable throwable) {
        if (throwable instanceof InvocationTargetException invocationTargetException
                && invocationTargetException.getCause() != null) {
            return invocationTargetException.getCause();
        }
        return throwable;
    }
}
