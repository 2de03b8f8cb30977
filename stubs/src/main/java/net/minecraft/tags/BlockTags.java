// Stand-in for Minecraft's BlockTags (not served by any registry): block tag keys, with vanilla contents bound into BuiltInRegistries.BLOCK.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> DIRT = create("dirt", "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block", "mud", "muddy_mangrove_roots");

    private BlockTags() {}
    private static TagKey<Block> create(String name, String... vanillaBlocks) {
        TagKey<Block> tag = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        // Unlike Minecraft, where data packs fill tag contents at reload, this binds the listed
        // ids when the class loads.
        for (String b : vanillaBlocks) ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).addToTag(tag, ResourceLocation.withDefaultNamespace(b));
        return tag;
    }
}
