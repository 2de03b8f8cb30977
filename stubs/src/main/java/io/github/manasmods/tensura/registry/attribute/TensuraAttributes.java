// Stand-in for Tensura's TensuraAttributes (not served by any registry): Tensura's entity attributes, also given to players.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public class TensuraAttributes {
    public static final Holder<Attribute> MAX_SPIRITUAL_HEALTH = register("max_spiritual_health", 20.0, 1.0, 1.0E9);
    public static final Holder<Attribute> SPIRITUAL_HEALTH_REGENERATION = register("spiritual_health_regeneration", 1.0, 0.0, 1.0E9);
    public static final Holder<Attribute> MAX_MAGICULE = register("max_magicule", 0.0, 0.0, 1.0E12);
    public static final Holder<Attribute> MAX_AURA = register("max_aura", 0.0, 0.0, 1.0E12);
    public static final Holder<Attribute> AURA_REGENERATION_MULTIPLIER = register("aura_regeneration_multiplier", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> MAGICULE_REGENERATION_MULTIPLIER = register("magicule_regeneration_multiplier", 1.0, 0.0, 1024.0);

    static {
        // Tensura gives every player its attributes (the real mod does it in the attribute modification event).
        AttributeSupplier.Builder player = new AttributeSupplier.Builder(DefaultAttributes.getSupplier(EntityType.PLAYER));
        for (Holder<Attribute> attribute : new Holder[]{MAX_SPIRITUAL_HEALTH, SPIRITUAL_HEALTH_REGENERATION, MAX_MAGICULE, MAX_AURA, AURA_REGENERATION_MULTIPLIER, MAGICULE_REGENERATION_MULTIPLIER}) {
            player.add(attribute, attribute.value().getDefaultValue());
        }
        DefaultAttributes.put(EntityType.PLAYER, player.build());
    }

    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        Attribute attribute = new RangedAttribute("attribute.tensura." + name, defaultValue, min, max).setSyncable(true);
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("tensura", name), attribute);
    }
}
