// Stand-in for Minecraft's RenderShape (not served by any registry): how a block is rendered.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
