/*
 * Loads reputation-shop offers from datapack JSON files in the guild_reputation_shop folder and
 * groups them into per-rank pools. On each resource reload, `apply` decodes every file with
 * `ShopDefinition.CODEC`, logs the files that fail, and skips offers whose required mod isn't
 * loaded. It then sorts each rank's pool and swaps it into a static map. `poolForRank` reads that
 * map, so pools are empty until the first reload has run.
 */
package com.elnovan.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

public class GuildReputationShopDefinitions extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final String DIRECTORY = "guild_reputation_shop";

    /**
     * Each reload replaces this map as a whole and never changes it in place, so a reader sees
     * either the old pools or the new ones.
     */
    private static Map<String, List<GuildReputationShopService.ShopEntry>> POOLS = Map.of();

    public GuildReputationShopDefinitions() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> object, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<String, List<GuildReputationShopService.ShopEntry>> pools = new HashMap<>();
        // A file that fails to decode is logged and left out while the others still load, and
        // offers are keyed by their normalized rank.
        object.forEach((id, json) -> ShopDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(error -> LOGGER.error("Failed to parse reputation shop entry {}: {}", id, error))
                .filter(ShopDefinition::isRequiredModLoaded)
                .ifPresent(definition -> pools.computeIfAbsent(definition.rank(), ignored -> new ArrayList<>())
                        .add(definition.toShopEntry())));

        Map<String, List<GuildReputationShopService.ShopEntry>> immutablePools = new HashMap<>();
        // Each pool is sorted by the item id's string form, so "minecraft:apple" comes before
        // "minecraft:diamond" whatever order the files were read in.
        pools.forEach((rank, entries) -> immutablePools.put(
                rank,
                entries.stream()
                        .sorted(Comparator.comparing(entry -> entry.item().toString()))
                        .toList()
        ));
        POOLS = Map.copyOf(immutablePools);
        LOGGER.info("Loaded {} reputation shop rank pool(s)", POOLS.size());
    }

    /**
     * The rank is normalized here just as it is in the definition constructor, so lookups match
     * however the caller spells it; an unknown rank gives an empty list.
     */
    public static List<GuildReputationShopService.ShopEntry> poolForRank(String rank) {
        return POOLS.getOrDefault(GuildLevelData.normalizeRank(rank), List.of());
    }

    public record ShopDefinition(
            String rank,
            ResourceLocation item,
            int cost,
            int count,
            int maxCount,
            Optional<String> requiredMod,
            List<ResourceLocation> resultPool,
            Optional<String> displayName,
            Optional<String> uniqueGroup,
            Optional<String> magicTomePool
    ) {
        /**
         * The codec already rejects values below 1, but these clamps also cover records built
         * directly in code. Optional strings are trimmed, and blank ones become empty: for
         * example, a required_mod of " " ends up with no mod requirement at all.
         */
        public ShopDefinition {
            rank = GuildLevelData.normalizeRank(rank);
            cost = Math.max(1, cost);
            count = Math.max(1, count);
            maxCount = Math.max(1, maxCount);
            requiredMod = requiredMod == null
                    ? Optional.empty()
                    : requiredMod.map(String::trim).filter(modId -> !modId.isEmpty());
            resultPool = resultPool == null ? List.of() : List.copyOf(resultPool);
            displayName = displayName == null ? Optional.empty()
                    : displayName.map(String::trim).filter(key -> !key.isEmpty());
            uniqueGroup = uniqueGroup == null ? Optional.empty()
                    : uniqueGroup.map(String::trim).filter(group -> !group.isEmpty());
            magicTomePool = magicTomePool == null ? Optional.empty()
                    : magicTomePool.map(String::trim).filter(pool -> !pool.isEmpty());
        }

        /**
         * Checked at load time, so an offer tied to a mod that isn't installed never enters any
         * pool.
         */
        public boolean isRequiredModLoaded() {
            return requiredMod.isEmpty() || ModList.get().isLoaded(requiredMod.get());
        }

        /**
         * Absent optional text fields become "" in the shop entry, and the last field is always
         * left empty here.
         */
        public GuildReputationShopService.ShopEntry toShopEntry() {
            return new GuildReputationShopService.ShopEntry(
                    item,
                    cost,
                    count,
                    maxCount,
                    resultPool,
                    displayName.orElse(""),
                    uniqueGroup.orElse(""),
                    magicTomePool.orElse(""),
                    Optional.empty()
            );
        }

        /**
         * The fields cost, max_count, rank and item are required, while count defaults to 1 and
         * result_pool defaults to an empty list when left out of the JSON.
         */
        public static final Codec<ShopDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("rank").forGetter(ShopDefinition::rank),
                ResourceLocation.CODEC.fieldOf("item").forGetter(ShopDefinition::item),
                ExtraCodecs.POSITIVE_INT.fieldOf("cost").forGetter(ShopDefinition::cost),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("count", 1).forGetter(ShopDefinition::count),
                ExtraCodecs.POSITIVE_INT.fieldOf("max_count").forGetter(ShopDefinition::maxCount),
                Codec.STRING.optionalFieldOf("required_mod").forGetter(ShopDefinition::requiredMod),
                ResourceLocation.CODEC.listOf().optionalFieldOf("result_pool", List.of())
                        .forGetter(ShopDefinition::resultPool),
                Codec.STRING.optionalFieldOf("display_name").forGetter(ShopDefinition::displayName),
                Codec.STRING.optionalFieldOf("unique_group").forGetter(ShopDefinition::uniqueGroup),
                Codec.STRING.optionalFieldOf("magic_tome_pool").forGetter(ShopDefinition::magicTomePool)
        ).apply(instance, ShopDefinition::new));
    }
}
