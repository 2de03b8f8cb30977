// Stand-in for Minecraft's ProjectileUtil (not served by any registry): finds the nearest entity a ray passes through.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() { }

    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity hit = null;
        Vec3 hitPos = null;
        for (Entity candidate : shooter.level().getEntities(shooter, box, filter)) {
            // A fixed 0.3 margin is used, unlike vanilla, which uses each candidate's pick radius
            // and also special-cases the shooter's own vehicle.
            AABB bb = candidate.getBoundingBox().inflate(0.3);
            Optional<Vec3> clip = bb.clip(start, end);
            if (bb.contains(start)) {
                if (best >= 0.0) { hit = candidate; hitPos = clip.orElse(start); best = 0.0; }
            } else if (clip.isPresent()) {
                double d = start.distanceToSqr(clip.get());
                if (d < best || best == 0.0 && hit == null) { hit = candidate; hitPos = clip.get(); best = d; }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitPos);
    }
}
