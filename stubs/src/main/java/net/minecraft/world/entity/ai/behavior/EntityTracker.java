// Stand-in for Minecraft's EntityTracker (not served by any registry): tracks an entity's (eye) position.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.Entity;

public class EntityTracker implements PositionTracker {
    private final Entity entity;
    private final boolean trackEyeHeight;

    public EntityTracker(Entity entity, boolean trackEyeHeight) { this.entity = entity; this.trackEyeHeight = trackEyeHeight; }

    public Entity getEntity() { return entity; }
    public String toString() { return "EntityTracker for " + entity; }
}
