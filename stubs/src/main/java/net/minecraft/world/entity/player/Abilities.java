// Stand-in for Minecraft's Abilities (not served by any registry): a player's invulnerable/flying/creative flags and speeds.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    /**
     * Speeds have no accessors here, unlike Minecraft.
     */
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

}
