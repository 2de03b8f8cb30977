// Stand-in for Minecraft's MoveControl (not served by any registry): remembers where the mob wants to move.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl implements Control {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) { this.mob = mob; }

    public boolean hasWanted() { return hasWanted; }
    /**
     * Moves nothing, unlike Minecraft's control.
     */
    public void tick() { hasWanted = false; }
}
