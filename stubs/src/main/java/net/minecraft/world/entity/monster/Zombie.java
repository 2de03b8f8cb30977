// Stand-in for Minecraft's Zombie (not served by any registry): the vanilla undead mob (AI inert).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * No goals and no daylight burning, unlike Minecraft.
 */
public class Zombie extends PathfinderMob {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }
}
