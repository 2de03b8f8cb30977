// Stand-in for ManasCore's SkillAPI (not served by any registry): the skill registry and each entity's skill storage.
package io.github.manasmods.manascore.skill.api;

import com.mojang.serialization.Lifecycle;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class SkillAPI {
    public static final ResourceKey<Registry<ManasSkill>> SKILL_REGISTRY_KEY = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "skills"));
    private static final Registry<ManasSkill> SKILL_REGISTRY = createRegistry();
    /**
     * Kept only in memory here; ManasCore saves an entity's skills with the entity.
     */
    private static final Map<LivingEntity, SkillStorage> STORAGES = Collections.synchronizedMap(new WeakHashMap<>());

    private SkillAPI() { }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Registry<ManasSkill> createRegistry() {
        MappedRegistry<ManasSkill> registry = new MappedRegistry<>(SKILL_REGISTRY_KEY, Lifecycle.stable());
        Registry.register((Registry) BuiltInRegistries.REGISTRY, SKILL_REGISTRY_KEY.location(), registry);
        return registry;
    }

    public static Registry<ManasSkill> getSkillRegistry() { return SKILL_REGISTRY; }
    public static SkillStorage getSkillsFrom(LivingEntity entity) { return STORAGES.computeIfAbsent(entity, SkillStorage::new); }
}
