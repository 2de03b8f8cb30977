/*
 * Adapts template grass blocks to the ground they are placed beside. Blocks other than grass pass
 * through unchanged. A grass block is dropped if the world already holds a dirt-tagged block at
 * its spot, or if the block above is not empty. Otherwise it copies the surface of the first
 * horizontal neighbour that is podzol, mycelium, dirt path or coarse dirt, and stays grass if that
 * neighbour is grass or no neighbour matches. The processor is a stateless singleton whose codec
 * always yields the shared instance.
 */
package com.elnovan.world.processor;

import com.mojang.serialization.MapCodec;
import com.elnovan.registry.GuildProcessors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

public class SmartGrassProcessor extends StructureProcessor {
    public static final SmartGrassProcessor INSTANCE = new SmartGrassProcessor();

    public static final MapCodec<SmartGrassProcessor> CODEC = MapCodec.unit(() -> INSTANCE);

    private SmartGrassProcessor() {}

    @Override
    public StructureTemplate.StructureBlockInfo process(LevelReader pLevel, BlockPos pJigsawBlockPos, BlockPos pJigsawBlockTargetPos, StructureTemplate.StructureBlockInfo pRelativeBlockPos, final StructureTemplate.StructureBlockInfo pBlockPos, StructurePlaceSettings pData, @Nullable StructureTemplate template) {
        // Only the template's own block is compared, by block identity, so grass carrying any
        // block-state properties still matches.
        if (pRelativeBlockPos.state().getBlock() != Blocks.GRASS_BLOCK) {
            return pBlockPos;
        }
        // These checks read the live level at the world position rather than the template.
        // Returning null leaves whatever is already there in place.
        if(pLevel.getBlockState(pBlockPos.pos()).is(BlockTags.DIRT) || !pLevel.isEmptyBlock(pBlockPos.pos().above())){
            return null;
        }
        // The first neighbour that matches decides the result. With podzol on one side and
        // mycelium on another, whichever side the loop reaches first wins, and a grass neighbour
        // reached first ends the search with plain grass.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockState state = pLevel.getBlockState(pBlockPos.pos().relative(direction));
            if (state.getBlock() == Blocks.PODZOL) {
                // Replacements are built at the same world position with the block's default state
                // and no block-entity data.
                return new StructureTemplate.StructureBlockInfo(pBlockPos.pos(), Blocks.PODZOL.defaultBlockState(), null);
            }else if (state.getBlock() == Blocks.GRASS_BLOCK) {
                return pBlockPos;
            } else if (state.getBlock() == Blocks.MYCELIUM) {
                return new StructureTemplate.StructureBlockInfo(pBlockPos.pos(), Blocks.MYCELIUM.defaultBlockState(), null);
            } else if (state.getBlock() == Blocks.DIRT_PATH) {
                return new StructureTemplate.StructureBlockInfo(pBlockPos.pos(), Blocks.DIRT_PATH.defaultBlockState(), null);
            } else if (state.getBlock() == Blocks.COARSE_DIRT) {
                return new StructureTemplate.StructureBlockInfo(pBlockPos.pos(), Blocks.COARSE_DIRT.defaultBlockState(), null);
            }
        }
        // With no matching neighbour, the template's grass is placed as is.
        return pBlockPos;
    }

    @Override
    protected StructureProcessorType<?> getType() {
        return GuildProcessors.SMART_GRASS.get();
    }
}
