// Stand-in for Minecraft's DimensionPadding (not served by any registry): blocks kept free at the bottom and top of the world for jigsaw pieces.
package net.minecraft.world.level.levelgen.structure.pools;

public record DimensionPadding(int bottom, int top) {
    public static final DimensionPadding ZERO = new DimensionPadding(0, 0);

    public DimensionPadding(int value) { this(value, value); }

}
