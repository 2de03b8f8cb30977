// Stand-in for Minecraft's StructureTemplate (not served by any registry): a captured box of blocks, placed back through its processors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public Vec3i getSize() { return size; }

    public void fillFromWorld(Level level, BlockPos pos, Vec3i size, boolean withEntities, @Nullable Block toIgnore) {
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) return;
        blocks.clear();
        this.size = size;
        for (int x = 0; x < size.getX(); x++) {
            for (int y = 0; y < size.getY(); y++) {
                for (int z = 0; z < size.getZ(); z++) {
                    BlockState state = level.getBlockState(new BlockPos(pos.getX() + x, pos.getY() + y, pos.getZ() + z));
                    if (toIgnore == null || state.getBlock() != toIgnore) blocks.add(new StructureBlockInfo(new BlockPos(x, y, z), state, null));
                }
            }
        }
    }

    public static List<StructureBlockInfo> processBlockInfos(ServerLevelAccessor level, BlockPos offset, BlockPos pos,
            StructurePlaceSettings settings, List<StructureBlockInfo> blockInfos, @Nullable StructureTemplate template) {
        List<StructureBlockInfo> result = new ArrayList<>();
        List<StructureBlockInfo> originals = new ArrayList<>();
        for (StructureBlockInfo local : blockInfos) {
            BlockPos world = new BlockPos(offset.getX() + local.pos().getX(), offset.getY() + local.pos().getY(), offset.getZ() + local.pos().getZ());
            StructureBlockInfo global = new StructureBlockInfo(world, local.state(), local.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                global = processor.process(level, offset, pos, local, global, settings, template);
                if (global == null) break;
            }
            if (global != null) {
                result.add(global);
                originals.add(local);
            }
        }
        for (StructureProcessor processor : settings.getProcessors()) {
            result = processor.finalizeProcessing(level, offset, pos, originals, result, settings);
        }
        return result;
    }

    public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pos, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (StructureBlockInfo info : processBlockInfos(level, offset, pos, settings, blocks, this)) {
            BlockState state = info.state();
            if (settings.shouldApplyWaterlogging() && state.hasProperty(BlockStateProperties.WATERLOGGED)
                    && level.getFluidState(info.pos()).isSource()) {
                state = state.setValue(BlockStateProperties.WATERLOGGED, true);
            }
            level.setBlock(info.pos(), state, flags);
        }
        return true;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
        @Override public String toString() { return String.format(java.util.Locale.ROOT, "<StructureBlockInfo | %s | %s | %s>", pos, state, nbt); }
    }
}
