// Stand-in for Minecraft's ProjectileWeaponItem (not served by any registry): base of bows and crossbows.
package net.minecraft.world.item;

/**
 * Lacks Minecraft's supported-projectile and range methods.
 */
public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) { super(properties); }

}
