// Stand-in for Tensura's HumanEntityTypes (not served by any registry): the human NPC entity types, as tensura:<id>.
package io.github.manasmods.tensura.registry.entity;

import io.github.manasmods.tensura.entity.human.DwarfEntity;
import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class HumanEntityTypes {
    private static final EntityType<DwarfEntity> DWARF_TYPE = TensuraEntityTypes.register("dwarf",
            EntityType.Builder.<DwarfEntity>of(DwarfEntity::new, MobCategory.CREATURE).sized(0.6F, 1.5F),
            Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5));
    public static final Supplier<EntityType<DwarfEntity>> DWARF = () -> DWARF_TYPE;
}
