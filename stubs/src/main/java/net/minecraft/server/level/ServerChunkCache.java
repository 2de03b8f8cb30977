// Stand-in for Minecraft's ServerChunkCache (not served by any registry): gives the level's chunk generator, which reads heights and biomes from the level itself.
package net.minecraft.server.level;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    public final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.randomState = RandomState.create(level.getSeed());
        BiomeSource biomes = new BiomeSource() {
        };
        this.generator = new ChunkGenerator(biomes) {
            // Heights come from placed blocks, not from Minecraft's noise-based generation.
            @Override public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
                return level.getHeight(type, x, z);
            }

            @Override public int getMinY() { return level.getMinBuildHeight(); }

            @Override public int getGenDepth() { return level.getHeight(); }

        };
    }

    public ChunkGenerator getGenerator() { return generator; }

    public RandomState randomState() { return randomState; }
}
