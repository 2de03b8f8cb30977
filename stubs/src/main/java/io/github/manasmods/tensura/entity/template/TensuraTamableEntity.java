// Stand-in for Tensura's TensuraTamableEntity (not served by any registry): base of Tensura's tamable mobs and their attributes.
package io.github.manasmods.tensura.entity.template;

import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

public abstract class TensuraTamableEntity extends TamableAnimal implements ISubordinate {
    protected TensuraTamableEntity(EntityType<? extends TensuraTamableEntity> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder setAttributes() {
        return Mob.createMobAttributes()
                .add(TensuraAttributes.MAX_SPIRITUAL_HEALTH, 20.0)
                .add(TensuraAttributes.SPIRITUAL_HEALTH_REGENERATION, 1.0)
                .add(TensuraAttributes.MAX_MAGICULE, 0.0)
                .add(TensuraAttributes.MAX_AURA, 0.0)
                .add(TensuraAttributes.AURA_REGENERATION_MULTIPLIER, 1.0)
                .add(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, 1.0);
    }
}
