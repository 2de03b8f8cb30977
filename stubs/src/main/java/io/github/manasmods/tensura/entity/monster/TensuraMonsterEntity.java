// Stand-in for Tensura's monster entities (not served by any registry): a plain hostile mob, tamable as a subordinate, used for the monster types the mod names.
package io.github.manasmods.tensura.entity.monster;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class TensuraMonsterEntity extends TensuraTamableEntity {
    public TensuraMonsterEntity(EntityType<? extends TensuraMonsterEntity> type, Level level) { super(type, level); }

}
