// Stand-in for Minecraft's WorldGenLevel (not served by any registry): the level view used by world generation.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
