package com.elnovan.registry;

import com.elnovan.block.entity.YuukiSpawnerBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers all Block Entity types for Tensura Guild.
 */
public class GuildBlockEntities {

    /**
     * BlockEntityType needs its valid blocks when it is built, so this supplier calls
     * GuildBlocks.YUUKI_KAGURAZAKA_SPAWNER.get(). That means blocks must already be registered
     * before block entity types are built. Passing null to build means no data fixer type is
     * attached to the entity.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "elnovan");

    // Registro da Spawner Block Entity, vinculada ao bloco da Yuuki
    public static final Supplier<BlockEntityType<YuukiSpawnerBlockEntity>> YUUKI_SPAWNER =
            BLOCK_ENTITIES.register("yuuki_spawner", () ->
                    BlockEntityType.Builder.of(
                            YuukiSpawnerBlockEntity::new,
                            GuildBlocks.YUUKI_KAGURAZAKA_SPAWNER.get()
                    ).build(null)
            );
}
