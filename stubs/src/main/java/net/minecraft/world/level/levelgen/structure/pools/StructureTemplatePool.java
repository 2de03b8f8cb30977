// Stand-in for Minecraft's StructureTemplatePool (not served by any registry): a named pool of jigsaw pieces (the pieces are not modelled).
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplatePool {
    /**
     * Wraps the id; vanilla resolves registry entries.
     */
    public static final Codec<Holder<StructureTemplatePool>> CODEC = ResourceLocation.CODEC.xmap(
            id -> Holder.direct(new StructureTemplatePool(id)), holder -> holder.value().getName());

    private final ResourceLocation name;

    public StructureTemplatePool(ResourceLocation name) { this.name = name; }

    public ResourceLocation getName() { return name; }

    @Override public String toString() { return "StructureTemplatePool[" + name + "]"; }
}
