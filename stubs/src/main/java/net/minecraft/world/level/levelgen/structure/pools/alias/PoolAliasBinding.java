// Stand-in for Minecraft's PoolAliasBinding (not served by any registry): a direct alias from one template pool to another.
package net.minecraft.world.level.levelgen.structure.pools.alias;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

public record PoolAliasBinding(ResourceKey<StructureTemplatePool> alias, ResourceKey<StructureTemplatePool> target) {
    public static PoolAliasBinding direct(ResourceKey<StructureTemplatePool> alias, ResourceKey<StructureTemplatePool> target) {
        return new PoolAliasBinding(alias, target);
    }
}
