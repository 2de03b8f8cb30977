// Stand-in for Tensura's ITensuraPlayer (not served by any registry): per-player Tensura data such as reputation with NPC kinds.
package io.github.manasmods.tensura.storage.player;

import net.minecraft.world.entity.EntityType;

public interface ITensuraPlayer {
    double getReputation(EntityType<?> type);
    void setReputation(EntityType<?> type, double value);
    void markDirty();
}
