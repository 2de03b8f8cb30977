// Stand-in for Minecraft's PathNavigation (not served by any registry): remembers the wanted destination; path finding is inert.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable protected Vec3 targetPos;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }

    /**
     * Always returns true and only records the point, and tick never moves the mob, whereas
     * Minecraft computes a path, returns false when none exists and steers along it.
     */
    public boolean moveTo(double x, double y, double z, double speed) { targetPos = new Vec3(x, y, z); speedModifier = speed; return true; }
    public boolean moveTo(Entity entity, double speed) { return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed); }
    public boolean isDone() { return targetPos == null; }
    public void stop() { targetPos = null; }
    public void tick() { if (targetPos != null && mob.position().distanceToSqr(targetPos) < 1.0) targetPos = null; }
}
