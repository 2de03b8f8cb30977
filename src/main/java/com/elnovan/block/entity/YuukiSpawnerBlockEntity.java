/*
 * Spawns one Yuuki at its block on the first server tick that can create her. It then records this
 * in a flag saved with the block, so later ticks, and the block after a reload, do nothing.
 */
package com.elnovan.block.entity;

import com.elnovan.entity.YuukiKagurazakaEntity;
import com.elnovan.registry.GuildBlockEntities;
import com.elnovan.registry.GuildEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Spawns Yuuki once at the spawner block, dormant until she is attacked.
 */
public class YuukiSpawnerBlockEntity extends BlockEntity {
    private static final String SPAWNED_TAG = "Spawned";

    private boolean spawned;

    public YuukiSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(GuildBlockEntities.YUUKI_SPAWNER.get(), pos, state);
    }

    public void serverTick(ServerLevel level) {
        if (this.spawned) {
            return;
        }
        YuukiKagurazakaEntity yuuki = GuildEntityTypes.YUUKI_KAGURAZAKA.get().create(level);
        if (yuuki == null) {
            // If the type yields no entity, the flag stays false and the next tick tries again.
            return;
        }
        BlockPos pos = this.getBlockPos();
        // Centres her on the block at the block's own height: a block at 3,64,3 puts her at
        // 3.5,64,3.5.
        yuuki.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 0.0F, 0.0F);
        yuuki.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.SPAWNER, null);
        yuuki.setSpawnerDormant(true);
        level.addFreshEntity(yuuki);
        this.spawned = true;
        // Marks the block entity dirty so the true flag is written on the next save.
        this.setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean(SPAWNED_TAG, this.spawned);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.spawned = tag.getBoolean(SPAWNED_TAG);
    }
}
