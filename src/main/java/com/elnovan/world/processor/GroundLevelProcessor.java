/*
 * Drops every block whose template state is air, so placing the template never replaces existing
 * world blocks with air. Every other block passes through as its world-space info. The processor
 * is a stateless singleton, its codec always decodes to the shared instance, and getType ties it
 * to a registered processor type.
 */
package com.elnovan.world.processor;

import com.mojang.serialization.MapCodec;
import com.elnovan.registry.GuildProcessors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

public class GroundLevelProcessor extends StructureProcessor {
    public static final GroundLevelProcessor INSTANCE = new GroundLevelProcessor();

    public static final MapCodec<GroundLevelProcessor> CODEC = MapCodec.unit(() -> INSTANCE);

    private GroundLevelProcessor() {}

    @Override
    public @Nullable StructureTemplate.StructureBlockInfo process(LevelReader level, BlockPos offset, BlockPos pos, StructureTemplate.StructureBlockInfo blockInfoLocal, StructureTemplate.StructureBlockInfo blockInfoGlobal, StructurePlaceSettings settings, @Nullable StructureTemplate template) {
        // The local (template-space) state is tested, and returning null removes the block from
        // placement entirely.
        if (blockInfoLocal.state().isAir()) {
            return null;
        }
        return blockInfoGlobal;
    }

    @Override
    protected StructureProcessorType<?> getType() {
        return GuildProcessors.GROUND_LEVEL.get();
    }
}
