// Stand-in for Minecraft's PositionTracker (not served by any registry): something a mob can look at or walk to.
package net.minecraft.world.entity.ai.behavior;


/**
 * Unlike Minecraft's, declares no methods.
 */
public interface PositionTracker {
}
