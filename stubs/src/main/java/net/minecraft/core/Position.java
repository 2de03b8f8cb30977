// Stand-in for Minecraft's Position (not served by any registry): something with x, y, z coordinates.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
