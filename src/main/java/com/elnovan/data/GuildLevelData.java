/*
 * Turns a player's guild experience into one of seven ranks, F through S, using a fixed upper
 * bound for each rank. Level and rank are always recomputed from totalExperience rather than read
 * from the level field. The level field only matters for older data whose stored level exceeds
 * what its experience implies. The progress methods give the current rank's experience range for
 * display, and the add and remove methods return new records built from the adjusted total.
 */
package com.elnovan.data;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record GuildLevelData(int level, int experience) {
    private static final List<String> RANKS = List.of("F", "E", "D", "C", "B", "A", "S");
    /**
     * These are the highest totals still inside each of the first six ranks: 100 is F, 101 is E,
     * and 2001 or more is S, which has no cap.
     */
    private static final int[] RANK_MAX_EXPERIENCE = {100, 300, 500, 700, 1000, 2000};

    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = RANKS.size();
    public static final GuildLevelData DEFAULT = fromTotalExperience(0);

    /**
     * The list must hold exactly two ints, level then experience; any other length fails to
     * decode.
     */
    public static final Codec<GuildLevelData> CODEC = Codec.INT.listOf(2, 2)
            .xmap(values -> new GuildLevelData(values.get(0), values.get(1)),
                    data -> List.of(data.level(), data.experience()));

    public static final StreamCodec<ByteBuf, GuildLevelData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GuildLevelData::level,
            ByteBufCodecs.VAR_INT, GuildLevelData::experience,
            GuildLevelData::new);

    /**
     * The stored level is clamped to 1 through 7 and experience to 0 or more, but neither is
     * checked against the other here.
     */
    public GuildLevelData {
        level = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
        experience = Math.max(0, experience);
    }

    public static GuildLevelData fromTotalExperience(int totalExperience) {
        int normalizedExperience = Math.max(0, totalExperience);
        return new GuildLevelData(levelForExperience(normalizedExperience), normalizedExperience);
    }

    public int totalExperience() {
        int normalizedExperience = Math.max(0, experience);
        int normalizedLevel = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
        int derivedLevel = levelForExperience(normalizedExperience);

        // A stored level above what the experience implies is read as a level plus rank-local experience.
        if (normalizedLevel > derivedLevel) {
            // Each older level counts as 1000 experience: level 4 with 50 experience reads as
            // 3050, which is rank S. The long math and clamp keep it within int.
            long legacyTotalExperience = (normalizedLevel - 1L) * 1000L + normalizedExperience;
            return (int) Math.min(Integer.MAX_VALUE, legacyTotalExperience);
        }

        // A stored level at or below the derived one is ignored: level 1 with 500 experience
        // returns 500, which is rank D.
        return normalizedExperience;
    }

    public String rank() {
        // Uses the level derived from experience, not the level field.
        return RANKS.get(levelIndex() - 1);
    }

    public static String normalizeRank(String rank) {
        String normalized = rank == null ? "" : rank.trim().toUpperCase(Locale.ROOT);
        // Null, blank or unknown input falls back to F, while " b " becomes "B".
        return RANKS.contains(normalized) ? normalized : RANKS.get(0);
    }

    public static int levelIndexForRank(String rank) {
        String normalized = normalizeRank(rank);
        int index = RANKS.indexOf(normalized);
        return index < 0 ? MIN_LEVEL : index + 1;
    }

    public static String rankForLevel(int level) {
        int normalizedLevel = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
        // Out-of-range levels are clamped first, so 0 gives F and 9 gives S.
        return RANKS.get(normalizedLevel - 1);
    }

    public static List<String> ranksUpToLevel(int level) {
        int normalizedLevel = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
        // Level 3 gives [F, E, D].
        return List.copyOf(RANKS.subList(0, normalizedLevel));
    }

    public int levelIndex() {
        return levelForExperience(totalExperience());
    }

    public boolean isMaxRank() {
        return levelIndex() >= MAX_LEVEL;
    }

    public int currentLevelExperience() {
        // At rank D (301 to 500), a total of 450 gives 149. At max rank, both this and
        // experienceToNextLevel return 1, so progress reads as full.
        return isMaxRank() ? 1 : Math.max(0, totalExperience() - currentRankMinExperience());
    }

    public int experienceToNextLevel() {
        // For rank D this is 500 - 301 = 199.
        return isMaxRank() ? 1 : currentRankMaxExperience() - currentRankMinExperience();
    }

    public int displayMaxExperience() {
        // At rank S the bar's maximum is the higher of the rank floor, 2001, and the current
        // total.
        return isMaxRank() ? Math.max(maxRankMinExperience(), totalExperience()) : currentRankMaxExperience();
    }

    public float progress() {
        if (isMaxRank()) {
            return 1.0F;
        }

        int range = experienceToNextLevel();
        if (range <= 0) {
            return 1.0F;
        }

        return Math.min(1.0F, Math.max(0.0F, (float) currentLevelExperience() / range));
    }

    public GuildLevelData addExperience(int amount) {
        if (amount <= 0) {
            return this;
        }

        // The sum is done as a long and capped at Integer.MAX_VALUE; rebuilding from the total
        // also turns older level-based data into plain total experience.
        long nextTotalExperience = (long) totalExperience() + amount;
        return fromTotalExperience((int) Math.min(Integer.MAX_VALUE, nextTotalExperience));
    }

    public GuildLevelData removeExperience(int amount) {
        if (amount <= 0) {
            return this;
        }

        // The total never drops below 0; amounts of 0 or less leave the record unchanged.
        return fromTotalExperience(Math.max(0, totalExperience() - amount));
    }

    private int currentRankMinExperience() {
        return minExperienceForLevel(levelIndex());
    }

    private int currentRankMaxExperience() {
        return maxExperienceForLevel(levelIndex());
    }

    private static int levelForExperience(int totalExperience) {
        // Scans from the highest bound down and returns the rank above the first bound strictly
        // exceeded: 2001 gives 7, and 100 gives 1.
        for (int i = RANK_MAX_EXPERIENCE.length - 1; i >= 0; i--) {
            if (totalExperience > RANK_MAX_EXPERIENCE[i]) {
                return i + 2;
            }
        }

        return MIN_LEVEL;
    }

    private static int minExperienceForLevel(int level) {
        if (level <= MIN_LEVEL) {
            return 0;
        }

        // A rank starts one past the previous rank's cap, so level 2 starts at 101.
        return maxExperienceForLevel(level - 1) + 1;
    }

    private static int maxExperienceForLevel(int level) {
        int index = level - 1;
        // Level 7, and any level outside 1 to 6, has no cap and reports Integer.MAX_VALUE.
        if (index < 0 || index >= RANK_MAX_EXPERIENCE.length) {
            return Integer.MAX_VALUE;
        }

        return RANK_MAX_EXPERIENCE[index];
    }

    private int maxRankMinExperience() {
        return minExperienceForLevel(MAX_LEVEL);
    }
}
