// Stand-in for Minecraft's OwnableEntity (not served by any registry): an entity with an owner UUID.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;

public interface OwnableEntity {
    @Nullable UUID getOwnerUUID();
    @Nullable LivingEntity getOwner();
}
