// Stand-in for Tensura's villager professions (not served by any registry): the dwarf professions, as tensura:<id>.
package io.github.manasmods.tensura.registry.villager;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.VillagerProfession;

public class TensuraVillagers {
    public static final VillagerProfession MINER = register("miner");
    public static final VillagerProfession BLACKSMITH = register("blacksmith");
    public static final List<VillagerProfession> DWARF_PROFESSIONS = List.of(MINER, BLACKSMITH);

    private static VillagerProfession register(String name) {
        return Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, ResourceLocation.fromNamespaceAndPath("tensura", name), new VillagerProfession(name));
    }
}
