/*
 * Creates a YuukiSpawnerBlockEntity for each placed block. On the server only, it hands the level
 * a ticker that forwards each tick to that entity's serverTick.
 */
package com.elnovan.block;

import com.elnovan.block.entity.YuukiSpawnerBlockEntity;
import com.elnovan.registry.GuildBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Unbreakable spawner block that hosts a YuukiSpawnerBlockEntity; the block entity spawns a
 * dormant Yuuki on the server.
 */
public class YuukiSpawnerBlock extends Block implements EntityBlock {
    public YuukiSpawnerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new YuukiSpawnerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client and none for any other block entity type. That is what
        // lets the lambda below cast to the spawner block entity and to ServerLevel.
        if (level.isClientSide() || type != GuildBlockEntities.YUUKI_SPAWNER.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, blockEntity) -> ((YuukiSpawnerBlockEntity) blockEntity).serverTick((ServerLevel) tickLevel);
    }
}
