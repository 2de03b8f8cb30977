// Stand-in for Minecraft's BiomeSource (not served by any registry): tells which biome lies at a quart position.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);
}
