// Stand-in for Minecraft's WorldgenRandom (not served by any registry): a seedable random with the world-generation seeding helpers.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom extends LegacyRandomSource {
    private final RandomSource randomSource;

    public WorldgenRandom(RandomSource randomSource) {
        super(0L);
        this.randomSource = randomSource;
    }

    @Override public int next(int bits) {
        // A non-legacy wrapped source is ignored here; Minecraft takes these bits from its
        // nextLong.
        return randomSource instanceof LegacyRandomSource legacy ? legacy.next(bits) : super.next(bits);
    }

    @Override public void setSeed(long seed) {
        if (randomSource != null) randomSource.setSeed(seed); else super.setSeed(seed);
    }

    public void setLargeFeatureSeed(long baseSeed, int chunkX, int chunkZ) {
        setSeed(baseSeed);
        long a = nextLong();
        long b = nextLong();
        setSeed((long) chunkX * a ^ (long) chunkZ * b ^ baseSeed);
    }

    public void setLargeFeatureWithSalt(long levelSeed, int regionX, int regionZ, int salt) {
        setSeed((long) regionX * 341873128712L + (long) regionZ * 132897987541L + levelSeed + salt);
    }
}
