// Stand-in for Minecraft's BuiltInRegistries (not served by any registry): the built-in registries; vanilla holder classes fill them when first read.
package net.minecraft.core.registries;

import com.mojang.serialization.Lifecycle;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;

public class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME), Lifecycle.stable());
    public static final DefaultedRegistry<Item> ITEM = defaulted(Registries.ITEM, "minecraft:air", "net.minecraft.world.item.Items");
    public static final DefaultedRegistry<Block> BLOCK = defaulted(Registries.BLOCK, "minecraft:air", "net.minecraft.world.level.block.Blocks");
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = defaulted(Registries.ENTITY_TYPE, "minecraft:pig", "net.minecraft.world.entity.EntityType");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = simple(Registries.BLOCK_ENTITY_TYPE, "net.minecraft.world.level.block.entity.BlockEntityType");
    public static final Registry<Attribute> ATTRIBUTE = simple(Registries.ATTRIBUTE, "net.minecraft.world.entity.ai.attributes.Attributes");
    public static final Registry<MobEffect> MOB_EFFECT = simple(Registries.MOB_EFFECT, "net.minecraft.world.effect.MobEffects");
    public static final DefaultedRegistry<VillagerProfession> VILLAGER_PROFESSION = defaulted(Registries.VILLAGER_PROFESSION, "minecraft:none", "net.minecraft.world.entity.npc.VillagerProfession");
    public static final Registry<SoundEvent> SOUND_EVENT = simple(Registries.SOUND_EVENT, "net.minecraft.sounds.SoundEvents");
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = simple(Registries.PARTICLE_TYPE, "net.minecraft.core.particles.ParticleTypes");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = simple(Registries.DATA_COMPONENT_TYPE, "net.minecraft.core.component.DataComponents");
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = simple(Registries.CREATIVE_MODE_TAB, "net.minecraft.world.item.CreativeModeTabs");
    public static final DefaultedRegistry<MemoryModuleType<?>> MEMORY_MODULE_TYPE = defaulted(Registries.MEMORY_MODULE_TYPE, "minecraft:dummy", "net.minecraft.world.entity.ai.memory.MemoryModuleType");
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = simple(Registries.STRUCTURE_TYPE, "net.minecraft.world.level.levelgen.structure.StructureType");
    public static final Registry<StructureProcessorType<?>> STRUCTURE_PROCESSOR = simple(Registries.STRUCTURE_PROCESSOR, "net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType");
    public static final Registry<MapDecorationType> MAP_DECORATION_TYPE = simple(Registries.MAP_DECORATION_TYPE, "net.minecraft.world.level.saveddata.maps.MapDecorationTypes");

    private static <T> Registry<T> simple(ResourceKey<? extends Registry<T>> key, String bootstrapClass) {
        // Entries come only from loading the named holder class through the bootstrap hook, and a
        // class not on the class path is skipped silently, leaving that registry empty. Minecraft
        // fills every registry up front and then freezes them.
        return add(new MappedRegistry<T>(key, Lifecycle.stable()).withBootstrap(() -> load(bootstrapClass)));
    }
    private static <T> DefaultedRegistry<T> defaulted(ResourceKey<? extends Registry<T>> key, String defaultKey, String bootstrapClass) {
        // Every defaulted registry here passes false for intrusive holders, though in Minecraft
        // the item, block and entity type registries use them.
        DefaultedMappedRegistry<T> registry = new DefaultedMappedRegistry<>(defaultKey, key, Lifecycle.stable(), false);
        registry.withBootstrap(() -> load(bootstrapClass));
        return add(registry);
    }
    private static <R extends Registry<?>> R add(R registry) {
        Registry.register(REGISTRY, registry.key().location(), registry);
        return registry;
    }
    private static void load(String className) {
        try { Class.forName(className, true, BuiltInRegistries.class.getClassLoader()); } catch (ClassNotFoundException ignored) {}
    }
}
