// Stand-in for Minecraft's DifficultyInstance (not served by any registry): local difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    /**
     * Stored but unreadable; Minecraft exposes it via getEffectiveDifficulty.
     */
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        if (base == Difficulty.PEACEFUL) { this.effectiveDifficulty = 0.0F; return; }
        boolean hard = base == Difficulty.HARD;
        float f = 0.75F;
        float day = Math.max(0.0F, Math.min(1.0F, ((float) levelTime - 72000.0F) / 1440000.0F)) * 0.25F;
        f += day;
        float chunk = Math.max(0.0F, Math.min(1.0F, (float) chunkInhabitedTime / 3600000.0F)) * (hard ? 1.0F : 0.75F);
        chunk += Math.max(0.0F, Math.min(day, moonBrightness * 0.25F));
        if (base == Difficulty.EASY) chunk *= 0.5F;
        f += chunk;
        this.effectiveDifficulty = base.getId() * f;
    }

}
