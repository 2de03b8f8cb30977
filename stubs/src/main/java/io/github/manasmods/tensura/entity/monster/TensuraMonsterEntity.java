// Stand-in for Tensura's monster entities (not served by any registry): a plain hostile mob used for the monster types the mod names.
package io.github.manasmods.tensura.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class TensuraMonsterEntity extends PathfinderMob {
    public TensuraMonsterEntity(EntityType<? extends TensuraMonsterEntity> type, Level level) { super(type, level); }
}
