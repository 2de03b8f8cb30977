/*
 * Entry point of the mod, constructed by the loader with the mod's event bus and container. The
 * constructor first registers game rules, the common config spec, the deferred registries,
 * structure types and processors, structures and compatibility hooks. It then attaches listeners:
 * registration-time handlers go on the mod bus and gameplay handlers on the global game bus, and
 * client-only handlers are added only on the physical client. The private handlers below add four
 * data reload listeners, give attributes to the two custom living entities and place items into
 * creative tabs.
 */
package com.elnovan;

import com.elnovan.client.GuildClientEvents;
import com.elnovan.command.GuildCommands;
import com.elnovan.compat.GuildCompatHooks;
import com.elnovan.config.GuildConfig;
import com.elnovan.data.DwarfTaskDefinitions;
import com.elnovan.data.DwarfTaskService;
import com.elnovan.data.GuildPartyService;
import com.elnovan.data.GuildReputationShopDefinitions;
import com.elnovan.data.GuildTaskDefinitions;
import com.elnovan.dialogue.GuildDialogueManager;
import com.elnovan.entity.LaplaceEntity;
import com.elnovan.entity.YuukiKagurazakaEntity;
import com.elnovan.init.GuildStructures;
import com.elnovan.network.GuildNetwork;
import com.elnovan.registry.GuildAttachments;
import com.elnovan.registry.GuildBlockEntities;
import com.elnovan.registry.GuildBlocks;
import com.elnovan.registry.GuildEntityTypes;
import com.elnovan.registry.GuildItems;
import com.elnovan.registry.GuildProcessors;
import com.elnovan.registry.GuildStructureTypes;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(TensuraGuild.MOD_ID)
public class TensuraGuild {
    /**
     * Doubles as the namespace for every resource location and translation key built in these
     * files.
     */
    public static final String MOD_ID = "elnovan";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Concatenated translation key, for example "bossbar.elnovan.yuuki_kagurazaka", built from
     * MOD_ID so renaming the id renames the key too.
     */
    public static final String YUUKI_BOSS_BAR_KEY = "bossbar." + MOD_ID + ".yuuki_kagurazaka";
    public static final String LAPLACE_BOSS_BAR_KEY = "bossbar." + MOD_ID + ".laplace";

    /**
     * The loader injects the mod bus and container here. Everything that must exist before
     * registry events fire (config spec, deferred registers) is set up before any listener is
     * attached.
     */
    public TensuraGuild(IEventBus modBus, ModContainer modContainer) {
        GuildGameRules.register();
        modContainer.registerConfig(ModConfig.Type.COMMON, GuildConfig.SPEC);
        // Attaching each deferred register to the mod bus is what makes its entries get created
        // during the registry phase; entries declared but not attached here would never be
        // registered.
        GuildEntityTypes.ENTITY_TYPES.register(modBus);
        GuildBlocks.BLOCKS.register(modBus);
        GuildItems.ITEMS.register(modBus);
        GuildBlockEntities.BLOCK_ENTITIES.register(modBus);
        GuildAttachments.ATTACHMENTS.register(modBus);
        GuildStructureTypes.init(modBus);
        GuildProcessors.init(modBus);
        GuildStructures.register();
        GuildCompatHooks.init();

        // Mod-bus listeners handle one-time setup events, while the NeoForge.EVENT_BUS listeners
        // below react to in-game events for the whole session.
        modBus.addListener(this::registerAttributes);
        modBus.addListener(this::addToCreativeTabs);
        modBus.addListener(GuildNetwork::onRegister);
        NeoForge.EVENT_BUS.addListener(this::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(GuildCommands::onRegister);
        NeoForge.EVENT_BUS.addListener(GuildPlayerEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(GuildPartyService::onPlayerLoggedOut);
        // HIGHEST priority lets the party friendly-fire handler see incoming damage before other
        // listeners act on it.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, GuildPartyFriendlyFireEvents::onIncomingDamage);
        // LOWEST priority makes these name formatters run after other listeners, so they work on
        // the name as others have already shaped it.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, GuildPlayerEvents::onPlayerNameFormat);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, GuildPlayerEvents::onPlayerTabListNameFormat);
        NeoForge.EVENT_BUS.addListener(GuildTaskEvents::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(GuildTaskEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(GuildTaskEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(GuildCharacterResetEvents::onUseItemStop);
        NeoForge.EVENT_BUS.addListener(DwarfTaskService::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(DwarfTaskService::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(GuildYuukiAggroEvents::onEntityTick);

        // Client handlers reference client-only classes such as screens and Minecraft, so they are
        // attached only when the physical side is the client.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(GuildClientEvents::onRegisterRenderers);
            NeoForge.EVENT_BUS.addListener(GuildClientEvents::onScreenRenderPost);
            NeoForge.EVENT_BUS.addListener(GuildClientEvents::onMouseButtonPressedPre);
            NeoForge.EVENT_BUS.addListener(GuildClientEvents::onRenderGuiPre);
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, GuildClientEvents::onRenderNameTag);
        }
    }

    /**
     * Runs whenever server data is loaded or reloaded; each loader is a fresh instance added to
     * that reload cycle.
     */
    private void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new GuildDialogueManager());
        event.addListener(new GuildTaskDefinitions());
        event.addListener(new DwarfTaskDefinitions());
        event.addListener(new GuildReputationShopDefinitions());
    }

    /**
     * Supplies the attribute set for each custom living entity type; a living entity type without
     * attributes registered here cannot be spawned.
     */
    private void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(GuildEntityTypes.YUUKI_KAGURAZAKA.get(), YuukiKagurazakaEntity.setAttributes().build());
        event.put(GuildEntityTypes.LAPLACE.get(), LaplaceEntity.setAttributes().build());
    }

    /**
     * Called once per creative tab, so each key check routes items only into the matching tab.
     */
    private void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(GuildItems.YUUKI_KAGURAZAKA_SPAWN_EGG.get());
            event.accept(GuildItems.LAPLACE_SPAWN_EGG.get());
            event.accept(GuildItems.YUUKI_KAGURAZAKA_SPAWNER.get());
        }
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(GuildItems.ADVENTURER_GUILD_MAP.get());
        }
    }
}
