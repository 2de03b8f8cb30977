// Stand-in for Minecraft's VillagerProfession (not served by any registry): a villager job, vanilla ones registered as minecraft:<id>.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only the name; vanilla's record also carries job-site predicates, requested items, a
 * secondary point of interest and a work sound.
 */
public record VillagerProfession(String name) {
    public static final VillagerProfession NONE = register("none");
    public static final VillagerProfession ARMORER = register("armorer");
    public static final VillagerProfession LIBRARIAN = register("librarian");
    public static final VillagerProfession TOOLSMITH = register("toolsmith");
    public static final VillagerProfession WEAPONSMITH = register("weaponsmith");
    public static final VillagerProfession NITWIT = register("nitwit");

    private static VillagerProfession register(String name) {
        return Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, ResourceLocation.withDefaultNamespace(name), new VillagerProfession(name));
    }

    public String toString() { return name; }
}
