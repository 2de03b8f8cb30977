/*
 * Stateless structure processor, shared as one instance. Each block whose state has the
 * waterlogged property is rebuilt with the same position and block-entity data but waterlogged set
 * to false. States without the property pass through unchanged. Its codec is a unit codec, so it
 * writes no fields and decodes to INSTANCE.
 */
package com.elnovan.world.structure;

import com.mojang.serialization.MapCodec;
import com.elnovan.registry.GuildProcessors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * Structure processor that keeps template blocks dry: a state that can be waterlogged is placed
 * with waterlogged set to false, so blocks placed into water or beside it hold no water.
 */
public class WaterloggingFixProcessor extends StructureProcessor {
    public static final WaterloggingFixProcessor INSTANCE = new WaterloggingFixProcessor();

    public static final MapCodec<WaterloggingFixProcessor> CODEC = MapCodec.unit(() -> INSTANCE);

    private WaterloggingFixProcessor() {}

    @Override
    public @Nullable StructureTemplate.StructureBlockInfo process(LevelReader level, BlockPos offset, BlockPos pos, StructureTemplate.StructureBlockInfo blockInfoLocal, StructureTemplate.StructureBlockInfo blockInfoGlobal, StructurePlaceSettings settings, @Nullable StructureTemplate template) {
        // Checking hasProperty first is needed because setValue throws for a property the state
        // does not have.
        if (!blockInfoGlobal.state().hasProperty(BlockStateProperties.WATERLOGGED)) {
            return blockInfoGlobal;
        }
        // Works on the global info, the block as placed after the template's transform, so the
        // returned copy is what lands in the world.
        return new StructureTemplate.StructureBlockInfo(blockInfoGlobal.pos(), blockInfoGlobal.state().setValue(BlockStateProperties.WATERLOGGED, false), blockInfoGlobal.nbt());
    }

    @Override
    protected StructureProcessorType<?> getType() {
        return GuildProcessors.WATERLOGGING_FIX.get();
    }
}
