package com.elnovan.registry;

import com.elnovan.item.GuildStructureMapItem;
import com.elnovan.item.GuildTaskItem;

import java.awt.Color;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers all items for the Tensura Guild mod.
 * Includes spawn eggs and custom components.
 */
public class GuildItems {

    /**
     * DeferredSpawnEggItem takes the entity type supplier rather than its value, so the eggs can
     * be built before the entity types resolve. The colours are packed ARGB from java.awt.Color,
     * for example (40, 38, 54) gives 0xFF282636. The spawner BlockItem calls get() on the block,
     * so blocks must register before items. Task and map items stack to 1. The map refers to the
     * "elnovan:adventurer_guild" structure and uses the
     * filled_map.elnovan.adventurer_guild translation key, so both have to exist.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "elnovan");

    // Ovo de spawn para invocar Yuuki Kagurazaka
    public static final Supplier<Item> YUUKI_KAGURAZAKA_SPAWN_EGG =
            ITEMS.register("yuuki_kagurazaka_spawn_egg", () ->
                    new DeferredSpawnEggItem(
                            GuildEntityTypes.YUUKI_KAGURAZAKA,
                            new Color(40, 38, 54).getRGB(),       // Fundo roxo escuro
                            new Color(214, 78, 84).getRGB(),      // Detalhe vermelho suave
                            new Item.Properties()
                    )
            );

    // Ovo de spawn para invocar Laplace
    public static final Supplier<Item> LAPLACE_SPAWN_EGG =
            ITEMS.register("laplace_spawn_egg", () ->
                    new DeferredSpawnEggItem(
                            GuildEntityTypes.LAPLACE,
                            new Color(92, 40, 133).getRGB(),      // Fundo roxo
                            new Color(232, 181, 79).getRGB(),     // Detalhe dourado
                            new Item.Properties()
                    )
            );

    // Item de bloco para o spawner (permite colocar o bloco)
    public static final Supplier<Item> YUUKI_KAGURAZAKA_SPAWNER =
            ITEMS.register("yuuki_kagurazaka_spawner", () ->
                    new BlockItem(
                            GuildBlocks.YUUKI_KAGURAZAKA_SPAWNER.get(),
                            new Item.Properties()
                    )
            );

    // Tarefa da Guilda
    public static final Supplier<Item> GUILD_TASK = ITEMS.register("guild_task",
            () -> new GuildTaskItem(new Item.Properties().stacksTo(1))
    );

    // Filled map for the adventurer guild structure.
    public static final Supplier<Item> ADVENTURER_GUILD_MAP = ITEMS.register("adventurer_guild_map",
            () -> new GuildStructureMapItem(
                    new Item.Properties().stacksTo(1),
                    ResourceLocation.fromNamespaceAndPath("elnovan", "adventurer_guild"),
                    "filled_map.elnovan.adventurer_guild"
            )
    );
}
