// Stand-in for Minecraft's Biomes (not served by any registry): the vanilla biome keys and their plain climate values.
package net.minecraft.world.level.biome;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class Biomes {
    private static final Map<ResourceKey<Biome>, Biome> VANILLA = new LinkedHashMap<>();
    public static final ResourceKey<Biome> PLAINS = register("plains", true, 0.8F, 0.4F);
    public static final ResourceKey<Biome> FOREST = register("forest", true, 0.7F, 0.8F);
    public static final ResourceKey<Biome> TAIGA = register("taiga", true, 0.25F, 0.8F);
    public static final ResourceKey<Biome> DESERT = register("desert", false, 2.0F, 0.0F);
    public static final ResourceKey<Biome> SWAMP = register("swamp", true, 0.8F, 0.9F);
    public static final ResourceKey<Biome> JUNGLE = register("jungle", true, 0.95F, 0.9F);
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains", true, 0.0F, 0.5F);
    public static final ResourceKey<Biome> MUSHROOM_FIELDS = register("mushroom_fields", true, 0.9F, 1.0F);
    public static final ResourceKey<Biome> BEACH = register("beach", true, 0.8F, 0.4F);
    public static final ResourceKey<Biome> RIVER = register("river", true, 0.5F, 0.5F);
    public static final ResourceKey<Biome> OCEAN = register("ocean", true, 0.5F, 0.5F);

    /**
     * Minecraft's Biomes only creates keys, and the biome data is registered elsewhere; this stub
     * also builds a Biome that holds just precipitation, temperature and downfall, and keeps it in
     * VANILLA.
     */
    private static ResourceKey<Biome> register(String name, boolean precipitation, float temperature, float downfall) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
        VANILLA.put(key, new Biome(precipitation, temperature, downfall));
        return key;
    }

    public static Map<ResourceKey<Biome>, Biome> vanilla() { return VANILLA; }
}
