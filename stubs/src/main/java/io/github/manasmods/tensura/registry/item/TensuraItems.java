// Stand-in for Tensura's item registries (not served by any registry): the Tensura items the mod names, as tensura:<id>.
package io.github.manasmods.tensura.registry.item;

import io.github.manasmods.tensura.item.misc.MagicTomeItem;
import io.github.manasmods.tensura.item.misc.ResetScrollItem;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class TensuraItems {
    public static final Item CHARACTER_RESET_SCROLL = register("character_reset_scroll", new ResetScrollItem(new Item.Properties().stacksTo(1)));
    public static final Item MAGIC_TOME = register("magic_tome", new MagicTomeItem(new Item.Properties().stacksTo(1)));

    static {
        for (String id : List.of("bronze_coin", "silver_coin", "gold_coin", "stellar_gold_coin", "hipokute_flower", "low_potion", "high_potion",
                "magic_ore_shard", "medium_quality_magic_crystal", "palm_sapling", "raw_blade_tiger_meat", "raw_giant_bat_meat", "sissie_fin",
                "monster_leather_b", "monster_leather_c")) {
            register(id, new Item(new Item.Properties()));
        }
        for (String id : List.of("pure_magisteel_pickaxe", "pure_magisteel_katana", "mithril_short_sword", "wonder_pierrot_mask")) {
            register(id, new Item(new Item.Properties().stacksTo(1)));
        }
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("tensura", id), item);
    }
}
