// Stand-in for Minecraft's RandomState (not served by any registry): the seeded noise state of a world (here only its seed).
package net.minecraft.world.level.levelgen;

public final class RandomState {
    private final long seed;

    private RandomState(long seed) { this.seed = seed; }

    public static RandomState create(long seed) { return new RandomState(seed); }

    public long seed() { return seed; }
}
