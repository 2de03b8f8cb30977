// Stand-in for ManasCore's EntityEvents (not served by any registry): holds the projectile hit outcome type.
package io.github.manasmods.manascore.skill.api;

public final class EntityEvents {
    private EntityEvents() { }

    public enum ProjectileHitResult { DEFAULT, HIT, HIT_NO_DAMAGE, PASS }
}
