// Stand-in for Minecraft's StructureProcessorType (not served by any registry): a registered processor kind and the processor-list codecs.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface StructureProcessorType<P extends StructureProcessor> {
    Codec<StructureProcessorType<?>> TYPE_CODEC = ResourceLocation.CODEC.comapFlatMap(
            id -> {
                StructureProcessorType<?> type = BuiltInRegistries.STRUCTURE_PROCESSOR.get(id);
                return type == null ? DataResult.error(() -> "Unknown structure processor type: " + id) : DataResult.success(type);
            },
            type -> BuiltInRegistries.STRUCTURE_PROCESSOR.getKey(type));
    Codec<StructureProcessor> SINGLE_CODEC = TYPE_CODEC.dispatch("processor_type", StructureProcessor::getType, StructureProcessorType::codec);
    Codec<StructureProcessorList> LIST_OBJECT_CODEC = SINGLE_CODEC.listOf()
            .xmap(StructureProcessorList::new, StructureProcessorList::list).fieldOf("processors").codec();
    Codec<StructureProcessorList> DIRECT_CODEC = Codec.withAlternative(LIST_OBJECT_CODEC,
            SINGLE_CODEC.listOf().xmap(StructureProcessorList::new, StructureProcessorList::list));

    MapCodec<P> codec();
}
