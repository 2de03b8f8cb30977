// Stand-in for Minecraft's SpawnGroupData (not served by any registry): data shared by a spawned group.
package net.minecraft.world.entity;

public interface SpawnGroupData { }
