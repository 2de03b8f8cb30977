// Stand-in for Minecraft's BiomeSource (not served by any registry): tells which biome lies at a quart position.
package net.minecraft.world.level.biome;


public abstract class BiomeSource {
}
