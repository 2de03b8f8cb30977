// Stand-in for Tensura's EnergyHelper (not served by any registry): existence points (EP) = max magicule + max aura.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;

public class EnergyHelper {
    public static double getMaxEP(LivingEntity entity) { return value(entity, TensuraAttributes.MAX_MAGICULE) + value(entity, TensuraAttributes.MAX_AURA); }

    private static double value(LivingEntity entity, Holder<Attribute> attribute) {
        return entity.getAttributes().hasAttribute(attribute) ? entity.getAttributeValue(attribute) : 0.0;
    }
}
