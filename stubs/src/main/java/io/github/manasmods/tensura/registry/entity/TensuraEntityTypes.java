// Stand-in for Tensura's TensuraEntityTypes (not served by any registry): Tensura's monster types, spawn config and spawn roll.
package io.github.manasmods.tensura.registry.entity;

import io.github.manasmods.tensura.entity.monster.TensuraMonsterEntity;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.LevelAccessor;

public class TensuraEntityTypes {
    public static final Config CONFIG = new Config();
    public static final Supplier<EntityType<TensuraMonsterEntity>> HOUND_DOG = monster("hound_dog", 0.8F, 0.9F, 20.0, 4.0);
    public static final Supplier<EntityType<TensuraMonsterEntity>> BARGHEST = monster("barghest", 1.2F, 1.4F, 40.0, 7.0);
    public static final Supplier<EntityType<TensuraMonsterEntity>> ORC_LORD = monster("orc_lord", 1.2F, 2.6F, 200.0, 15.0);
    public static final Supplier<EntityType<TensuraMonsterEntity>> ORC_DISASTER = monster("orc_disaster", 1.4F, 3.0F, 500.0, 25.0);

    public static boolean rollSpawn(int chance, LevelAccessor level, MobSpawnType reason) {
        if (reason != MobSpawnType.NATURAL && reason != MobSpawnType.CHUNK_GENERATION) return true;
        return level.getRandom().nextInt(100) < chance;
    }

    static <T extends LivingEntity> EntityType<T> register(String id, EntityType.Builder<T> builder, AttributeSupplier.Builder attributes) {
        EntityType<T> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", id), builder.build(id));
        DefaultAttributes.put(type, attributes.build());
        return type;
    }

    private static Supplier<EntityType<TensuraMonsterEntity>> monster(String id, float width, float height, double health, double damage) {
        EntityType<TensuraMonsterEntity> type = register(id, EntityType.Builder.<TensuraMonsterEntity>of(TensuraMonsterEntity::new, MobCategory.MONSTER).sized(width, height),
                Mob.createMobAttributes().add(Attributes.MAX_HEALTH, health).add(Attributes.ATTACK_DAMAGE, damage).add(Attributes.MOVEMENT_SPEED, 0.3));
        return () -> type;
    }

    public static final class Config {
        public final SpawnChanceConfig SpawnChance = new SpawnChanceConfig();

        public static final class SpawnChanceConfig {
            public int otherworlder = 10;
        }
    }
}
