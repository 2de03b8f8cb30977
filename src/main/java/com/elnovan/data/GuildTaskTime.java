/*
 * Computes the ticks left on a timed guild task and turns tick counts into display text.
 * remainingTicks works from the current game time and a start tick. The real-time formatters turn
 * ticks into seconds using a tick rate, falling back to 20 when the rate is not positive. The
 * commission formatter uses game minutes, with a day of 28,800 ticks.
 */
package com.elnovan.data;

import java.util.Locale;

public final class GuildTaskTime {
    public static final int DEFAULT_TICK_RATE = 20;
    public static final int COMMISSION_DAY_TICKS = 28_800;

    private GuildTaskTime() {
    }

    public static long remainingTicks(long currentGameTime, long startedAt, int timeLimitTicks) {
        // A negative start or a non-positive limit means there is no timer and returns 0. A
        // current time before the start counts as 0 elapsed. For example, a start of 1,000, a
        // current time of 1,500 and a limit of 2,000 leave 1,500.
        if (startedAt < 0L || timeLimitTicks <= 0) {
            return 0L;
        }

        long elapsedTicks = Math.max(0L, currentGameTime - Math.max(0L, startedAt));
        return Math.max(0L, timeLimitTicks - elapsedTicks);
    }

    public static String formatRemainingTicks(long remainingTicks, float tickRate) {
        float safeTickRate = tickRate > 0.0F ? tickRate : DEFAULT_TICK_RATE;
        // Partial seconds round up, so 21 ticks at 20 per second shows 00:02.
        long totalSeconds = Math.max(0L, (long) Math.ceil(remainingTicks / safeTickRate));
        return formatSeconds(totalSeconds);
    }

    public static String formatDurationText(long remainingTicks, float tickRate) {
        float safeTickRate = tickRate > 0.0F ? tickRate : DEFAULT_TICK_RATE;
        long totalSeconds = Math.max(0L, (long) Math.ceil(remainingTicks / safeTickRate));
        long days = totalSeconds / 86_400L;
        long hours = (totalSeconds % 86_400L) / 3_600L;
        long minutes = (totalSeconds % 3_600L) / 60L;
        long seconds = totalSeconds % 60L;

        // At most the two largest units are shown, and the second is dropped when it is zero:
        // 90,061 seconds shows 1 day and 1 hour, ignoring the extra minute and second.
        if (days > 0L) {
            return hours > 0L ? days + "天" + hours + "小时" : days + "天";
        }

        if (hours > 0L) {
            return minutes > 0L ? hours + "小时" + minutes + "分钟" : hours + "小时";
        }

        if (minutes > 0L) {
            return seconds > 0L ? minutes + "分钟" + seconds + "秒" : minutes + "分钟";
        }

        return seconds + "秒";
    }

    public static String formatCommissionDayDurationText(long remainingTicks) {
        // Scales ticks to 1,440 minutes per commission day and rounds up: 14,400 ticks give 720
        // minutes, which is shown as 12 hours.
        long totalGameMinutes = Math.max(0L, (long) Math.ceil(remainingTicks * 1_440.0D / COMMISSION_DAY_TICKS));
        long days = totalGameMinutes / 1_440L;
        long hours = (totalGameMinutes % 1_440L) / 60L;
        long minutes = totalGameMinutes % 60L;

        if (days > 0L) {
            return hours > 0L ? days + "天" + hours + "小时" : days + "天";
        }

        if (hours > 0L) {
            return minutes > 0L ? hours + "小时" + minutes + "分钟" : hours + "小时";
        }

        return minutes + "分钟";
    }

    private static String formatSeconds(long totalSeconds) {
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        // Minutes never wrap into hours, so 3,725 seconds prints 62:05.
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }

    public static int minutesFromTicks(int ticks) {
        // Assumes 1,200 ticks per minute, and a half rounds up: 600 ticks give 1 and 599 give 0.
        return Math.max(0, Math.round(ticks / 1_200.0F));
    }
}
