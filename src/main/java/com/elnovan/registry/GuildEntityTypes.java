/*
 * Deferred register in the elnovan namespace holding two creature entity types, yuuki_kagurazaka
 * and laplace. Each is built from its entity's constructor with a hitbox 0.6 blocks wide and 1.8
 * high. The holders resolve once the register has been attached to the mod event bus and
 * registration has run.
 */
package com.elnovan.registry;

import com.elnovan.entity.LaplaceEntity;
import com.elnovan.entity.YuukiKagurazakaEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the guild's entity types: the guild master Yuuki Kagurazaka and Laplace.
 */
public class GuildEntityTypes {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "elnovan");

    /**
     * YuukiSpawnerBlockEntity creates her through this holder, and the boss tests spawn both types
     * through these holders.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<YuukiKagurazakaEntity>> YUUKI_KAGURAZAKA =
            ENTITY_TYPES.register("yuuki_kagurazaka", () ->
                    EntityType.Builder.<YuukiKagurazakaEntity>of(YuukiKagurazakaEntity::new, MobCategory.CREATURE)
                            .sized(0.6F, 1.8F)
                            .build("yuuki_kagurazaka"));

    public static final DeferredHolder<EntityType<?>, EntityType<LaplaceEntity>> LAPLACE =
            ENTITY_TYPES.register("laplace", () ->
                    EntityType.Builder.<LaplaceEntity>of(LaplaceEntity::new, MobCategory.CREATURE)
                            .sized(0.6F, 1.8F)
                            .build("laplace"));
}
