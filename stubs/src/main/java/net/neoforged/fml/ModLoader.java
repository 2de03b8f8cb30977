// Stand-in for FML's ModLoader (not served by any registry): the host step that fires a mod's registration and setup events on its mod bus.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModLoader {
    private static final List<String> REGISTRY_ORDER = List.of("attachment_types", "entity_type", "block", "item",
            "block_entity_type", "worldgen/structure_type", "worldgen/structure_processor");
    private static final List<String> DEPENDENCY_ENTRY_CLASSES = List.of("io.github.manasmods.tensura.Tensura");

    private ModLoader() {}

    public static void load(IEventBus modBus, ModContainer container) {
        DEPENDENCY_ENTRY_CLASSES.forEach(ModLoader::initialize);
        ModList.get().addLoaded(container.getModId());

        List<DeferredRegister<?>> registers = new ArrayList<>(DeferredRegister.registeredOn(modBus));
        registers.sort(Comparator.comparingInt(ModLoader::registryRank));
        for (DeferredRegister<?> register : registers) register.createEntries();

        // The stub hands each config straight to its spec and reads no file, unlike FML, which
        // first loads the mod's TOML config file from disk and then passes the loaded config to
        // the spec.
        for (ModConfig config : container.getConfigs()) config.getSpec().acceptConfig(config);

        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);

        initialize(CreativeModeTabs.class.getName());
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> tab : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            modBus.post(new BuildCreativeModeTabContentsEvent(tab.getValue(), tab.getKey()));
        }

        modBus.post(new RegisterPayloadHandlersEvent());
        // FMLEnvironment.dist is fixed to CLIENT in these stubs, so renderer registration is
        // always posted here, while FML posts it only when the game really runs as a client.
        if (FMLEnvironment.dist == Dist.CLIENT) modBus.post(new EntityRenderersEvent.RegisterRenderers());
    }

    private static void initialize(String className) {
        try {
            Class.forName(className, true, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException absent) {
            // not on the class path
        }
    }

    private static int registryRank(DeferredRegister<?> register) {
        int rank = REGISTRY_ORDER.indexOf(register.getRegistryKey().location().getPath());
        return rank < 0 ? REGISTRY_ORDER.size() : rank;
    }
}
