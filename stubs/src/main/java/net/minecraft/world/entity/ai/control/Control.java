// Stand-in for Minecraft's Control (not served by any registry): marker of mob controls.
package net.minecraft.world.entity.ai.control;

public interface Control { }
