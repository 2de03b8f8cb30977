// Stand-in for Minecraft's EntityTypeTags (not served by any registry): entity type tag keys, with vanilla contents bound into BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class EntityTypeTags {
    public static final TagKey<EntityType<?>> UNDEAD = create("undead", "skeleton_horse", "zombie_horse", "skeleton", "stray", "wither_skeleton", "bogged",
            "zombie", "husk", "drowned", "zombie_villager", "zombified_piglin", "zoglin", "phantom", "wither");

    private EntityTypeTags() {}
    private static TagKey<EntityType<?>> create(String name, String... vanillaTypes) {
        TagKey<EntityType<?>> tag = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name));
        // Unlike Minecraft, where data packs fill tag contents at reload, this binds the listed
        // ids into the registry as soon as the class loads.
        for (String t : vanillaTypes) ((MappedRegistry<EntityType<?>>) BuiltInRegistries.ENTITY_TYPE).addToTag(tag, ResourceLocation.withDefaultNamespace(t));
        return tag;
    }
}
