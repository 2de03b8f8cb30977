/*
 * Registers the mod's single block, an unbreakable Yuuki Kagurazaka spawner that has no collision,
 * no occlusion and no drops.
 */
package com.elnovan.registry;

import com.elnovan.block.YuukiSpawnerBlock;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers Tensura Guild blocks including the custom spawner for Yuuki Kagurazaka.
 */
public class GuildBlocks {

    /**
     * GuildBlockEntities and GuildItems call get() on YUUKI_KAGURAZAKA_SPAWNER, so that block must
     * already exist in the registry when their suppliers run.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "elnovan");

    // Bloco de Spawner (Bedrock Tier)
    public static final Supplier<Block> YUUKI_KAGURAZAKA_SPAWNER = BLOCKS.register("yuuki_kagurazaka_spawner", () ->
            new YuukiSpawnerBlock(BlockBehaviour.Properties.of()
                    .strength(-1.0F, 3600000.0F) // Indestrutível como Bedrock
                    .sound(SoundType.STONE)
                    .noOcclusion()
                    .noCollission()
                    .noLootTable())
    );
}
