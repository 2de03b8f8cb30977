/*
 * Loads dwarf task definitions from JSON files in the "dwarf_tasks" data directory on every
 * resource reload and keeps them in a static map. apply parses each file with
 * DwarfTaskDefinition.CODEC, logs and skips files that fail, and drops tasks whose required mod is
 * absent. It then swaps in the new map, falling back to two built-in tasks when nothing survives.
 * Static lookups read that current map, and ID lists come back sorted by string for a fixed order.
 * The nested records clamp and default their fields in compact constructors, so values parsed from
 * JSON and values built in code meet the same bounds.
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
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Vanilla's JSON reload listener collects the files and keys each one by a ResourceLocation built
 * from its namespace and its path under the directory.
 */
public class DwarfTaskDefinitions extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String DIRECTORY = "dwarf_tasks";
    public static final ResourceLocation HIPOKUTE_FLOWER_TASK = ResourceLocation.fromNamespaceAndPath("elnovan", "dwarf_hipokute_flowers");
    public static final ResourceLocation MINER_MAGIC_ORE_SHARDS_TASK = ResourceLocation.fromNamespaceAndPath("elnovan", "dwarf_miner_magic_ore_shards");

    /**
     * These built-ins are never run through the required-mod filter in apply, so they stay
     * available no matter which mods are loaded. Only the miner task sets a profession, so
     * availableTaskIdsForProfession never returns the flower task.
     */
    private static final Map<ResourceLocation, DwarfTaskDefinition> DEFAULT_TASKS = Map.of(
            HIPOKUTE_FLOWER_TASK,
            new DwarfTaskDefinition(
                    "dwarf_task.elnovan.dwarf_hipokute_flowers.title",
                    "dwarf_task.elnovan.dwarf_hipokute_flowers.description",
                    new DialogueKeys(
                            "dialogue.elnovan.dwarf_task.dwarf_hipokute_flowers.offer",
                            "dialogue.elnovan.dwarf_task.dwarf_hipokute_flowers.active",
                            "dialogue.elnovan.dwarf_task.dwarf_hipokute_flowers.ready"
                    ),
                    ResourceLocation.fromNamespaceAndPath("tensura", "hipokute_flower"),
                    List.of(),
                    Optional.empty(),
                    Optional.empty(),
                    18,
                    Optional.empty(),
                    288_000,
                    ResourceLocation.fromNamespaceAndPath("tensura", "low_potion"),
                    1,
                    List.of(),
                    Optional.empty(),
                    5,
                    5
            ),
            MINER_MAGIC_ORE_SHARDS_TASK,
            new DwarfTaskDefinition(
                    "dwarf_task.elnovan.dwarf_miner_magic_ore_shards.title",
                    "dwarf_task.elnovan.dwarf_miner_magic_ore_shards.description",
                    new DialogueKeys(
                            "dialogue.elnovan.dwarf_task.dwarf_miner_magic_ore_shards.offer",
                            "dialogue.elnovan.dwarf_task.dwarf_miner_magic_ore_shards.active",
                            "dialogue.elnovan.dwarf_task.dwarf_miner_magic_ore_shards.ready"
                    ),
                    ResourceLocation.fromNamespaceAndPath("tensura", "magic_ore_shard"),
                    List.of(),
                    Optional.empty(),
                    Optional.of(ResourceLocation.fromNamespaceAndPath("tensura", "miner")),
                    20,
                    Optional.empty(),
                    576_000,
                    ResourceLocation.fromNamespaceAndPath("tensura", "pure_magisteel_pickaxe"),
                    1,
                    List.of(),
                    Optional.empty(),
                    10,
                    5
            )
    );

    /**
     * The map is replaced whole, never changed in place. Both DEFAULT_TASKS and the Map.copyOf
     * result are immutable, so readers always see a complete set.
     */
    private static Map<ResourceLocation, DwarfTaskDefinition> TASKS = DEFAULT_TASKS;

    public DwarfTaskDefinitions() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> object, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, DwarfTaskDefinition> map = new HashMap<>();
        // resultOrPartial logs any parse error, and a partial result, if the codec produces one,
        // is still kept. Tasks needing an unloaded mod are dropped silently, without a log line.
        object.forEach((id, json) -> DwarfTaskDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(error -> LOGGER.error("Failed to parse dwarf task {}: {}", id, error))
                .filter(DwarfTaskDefinition::isRequiredModLoaded)
                .ifPresent(task -> map.put(id, task)));

        // If every file fails or is filtered out, the built-in tasks come back instead of an empty
        // set, so a datapack cannot leave the dwarf with zero tasks.
        TASKS = map.isEmpty() ? DEFAULT_TASKS : Map.copyOf(map);
        LOGGER.info("Loaded {} dwarf task(s)", TASKS.size());
    }

    public static Optional<DwarfTaskDefinition> get(ResourceLocation id) {
        return Optional.ofNullable(TASKS.get(id));
    }

    public static boolean contains(ResourceLocation id) {
        return TASKS.containsKey(id);
    }

    public static List<ResourceLocation> availableTaskIds() {
        List<ResourceLocation> ids = new ArrayList<>(TASKS.keySet());
        // Map iteration order is unspecified, so ids are sorted by string to give callers a fixed
        // order.
        ids.sort(Comparator.comparing(ResourceLocation::toString));
        return ids;
    }

    /**
     * A null profession returns an empty list instead of throwing. Tasks with no profession never
     * match any profession.
     */
    public static List<ResourceLocation> availableTaskIdsForProfession(ResourceLocation profession) {
        if (profession == null) {
            return List.of();
        }

        List<ResourceLocation> ids = new ArrayList<>();
        TASKS.forEach((id, task) -> {
            if (task.matchesProfession(profession)) {
                ids.add(id);
            }
        });
        ids.sort(Comparator.comparing(ResourceLocation::toString));
        return ids;
    }

    /**
     * Describes one dwarf task as loaded from JSON: translation keys, required items, amount
     * range, time limit and rewards.
     */
    public record DwarfTaskDefinition(
            String titleKey,
            String descriptionKey,
            DialogueKeys dialogue,
            ResourceLocation requiredItem,
            List<ResourceLocation> requiredItems,
            Optional<String> requiredMod,
            Optional<ResourceLocation> profession,
            int amount,
            Optional<Integer> maxAmount,
            int timeLimitTicks,
            ResourceLocation rewardItem,
            int rewardCount,
            List<RandomBonusReward> randomBonusRewards,
            Optional<String> randomBonusTextKey,
            int experienceReward,
            int dwarfReputationReward
    ) {
        public DwarfTaskDefinition {
            // A null or blank key falls back to the generic "unknown" key; any other key is
            // trimmed.
            titleKey = titleKey == null || titleKey.isBlank() ? "dwarf_task.elnovan.unknown.title" : titleKey.trim();
            descriptionKey = descriptionKey == null || descriptionKey.isBlank() ? "dwarf_task.elnovan.unknown.description" : descriptionKey.trim();
            dialogue = dialogue == null ? DialogueKeys.DEFAULT : dialogue;
            // List.copyOf makes the lists immutable, and it throws if the list contains a null
            // element.
            requiredItems = requiredItems == null ? List.of() : List.copyOf(requiredItems);
            requiredMod = requiredMod == null
                    ? Optional.empty()
                    : requiredMod.map(String::trim).filter(modId -> !modId.isEmpty());
            profession = profession == null ? Optional.empty() : profession;
            // Example: an amount of 0 becomes 1, and with an amount of 5, a max_amount of 3 is
            // raised to 5. The copy into minAmount is needed because the lambda below cannot
            // capture the reassigned amount parameter.
            amount = Math.max(1, amount);
            int minAmount = amount;
            maxAmount = maxAmount == null ? Optional.empty() : maxAmount.map(value -> Math.max(minAmount, value));
            timeLimitTicks = Math.max(1, timeLimitTicks);
            rewardCount = Math.max(1, rewardCount);
            randomBonusRewards = randomBonusRewards == null ? List.of() : List.copyOf(randomBonusRewards);
            randomBonusTextKey = randomBonusTextKey == null
                    ? Optional.empty()
                    : randomBonusTextKey.map(String::trim).filter(key -> !key.isEmpty());
            // The codec reads experience and reputation as plain INT, so negative JSON values
            // reach this point and are clamped to 0 here.
            experienceReward = Math.max(0, experienceReward);
            dwarfReputationReward = Math.max(0, dwarfReputationReward);
        }

        public boolean isRequiredModLoaded() {
            return requiredMod.isEmpty() || ModList.get().isLoaded(requiredMod.get());
        }

        public int requiredCount() {
            // When required_items is non-empty, its size is the count and amount is ignored. Even
            // then, the codec still requires a required_item field.
            return hasRequiredItemSet() ? requiredItems.size() : amount;
        }

        public int rollRequiredCount(RandomSource random) {
            if (hasRequiredItemSet()) {
                return requiredCount();
            }

            // Example: with amount 18 and maxAmount 24, nextInt(7) returns 0 to 6, giving 18 to 24
            // inclusive. A null random, or no range, gives exactly amount.
            int max = maxAmount.orElse(amount);
            if (max > amount && random != null) {
                return amount + random.nextInt(max - amount + 1);
            }

            return amount;
        }

        public boolean matchesProfession(ResourceLocation profession) {
            // Optional.filter makes this true only when a profession is set and equal to the
            // argument.
            return this.profession.filter(profession::equals).isPresent();
        }

        public boolean hasRequiredItemSet() {
            return !requiredItems.isEmpty();
        }

        public boolean hasRandomBonusRewards() {
            return !randomBonusRewards.isEmpty();
        }

        public Optional<RandomBonusReward> rollRandomBonusReward(RandomSource random) {
            if (randomBonusRewards.isEmpty()) {
                return Optional.empty();
            }

            // With no random source, the first bonus is always chosen, which keeps the pick
            // deterministic.
            if (random == null || randomBonusRewards.size() == 1) {
                return Optional.of(randomBonusRewards.getFirst());
            }

            return Optional.of(randomBonusRewards.get(random.nextInt(randomBonusRewards.size())));
        }

        /**
         * With entries of count 2 (max 4) and count 1, this returns 1 and randomBonusMaxCount
         * returns 4. With no entries, both return 0.
         */
        public int randomBonusMinCount() {
            return randomBonusRewards.stream()
                    .mapToInt(RandomBonusReward::minCount)
                    .min()
                    .orElse(0);
        }

        public int randomBonusMaxCount() {
            return randomBonusRewards.stream()
                    .mapToInt(RandomBonusReward::maxRollCount)
                    .max()
                    .orElse(0);
        }

        /**
         * The fields required_item, amount, time_limit_ticks and reward_item are mandatory; all
         * others have defaults. POSITIVE_INT rejects zero and negative values at parse time,
         * before the constructor clamps anything.
         */
        public static final Codec<DwarfTaskDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.optionalFieldOf("title", "dwarf_task.elnovan.unknown.title").forGetter(DwarfTaskDefinition::titleKey),
                Codec.STRING.optionalFieldOf("description", "dwarf_task.elnovan.unknown.description").forGetter(DwarfTaskDefinition::descriptionKey),
                DialogueKeys.CODEC.optionalFieldOf("dialogue", DialogueKeys.DEFAULT).forGetter(DwarfTaskDefinition::dialogue),
                ResourceLocation.CODEC.fieldOf("required_item").forGetter(DwarfTaskDefinition::requiredItem),
                ResourceLocation.CODEC.listOf().optionalFieldOf("required_items", List.of()).forGetter(DwarfTaskDefinition::requiredItems),
                Codec.STRING.optionalFieldOf("required_mod").forGetter(DwarfTaskDefinition::requiredMod),
                ResourceLocation.CODEC.optionalFieldOf("profession").forGetter(DwarfTaskDefinition::profession),
                ExtraCodecs.POSITIVE_INT.fieldOf("amount").forGetter(DwarfTaskDefinition::amount),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("max_amount").forGetter(DwarfTaskDefinition::maxAmount),
                ExtraCodecs.POSITIVE_INT.fieldOf("time_limit_ticks").forGetter(DwarfTaskDefinition::timeLimitTicks),
                ResourceLocation.CODEC.fieldOf("reward_item").forGetter(DwarfTaskDefinition::rewardItem),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("reward_count", 1).forGetter(DwarfTaskDefinition::rewardCount),
                RandomBonusReward.CODEC.listOf().optionalFieldOf("random_bonus_rewards", List.of()).forGetter(DwarfTaskDefinition::randomBonusRewards),
                Codec.STRING.optionalFieldOf("random_bonus_text").forGetter(DwarfTaskDefinition::randomBonusTextKey),
                Codec.INT.optionalFieldOf("experience", 0).forGetter(DwarfTaskDefinition::experienceReward),
                Codec.INT.optionalFieldOf("dwarf_reputation", 0).forGetter(DwarfTaskDefinition::dwarfReputationReward)
        ).apply(instance, DwarfTaskDefinition::new));
    }

    public record RandomBonusReward(ResourceLocation item, int count, Optional<Integer> maxCount) {
        public RandomBonusReward {
            // This uses the same clamping as the task amount: count is at least 1, and maxCount is
            // raised to count if it is lower.
            count = Math.max(1, count);
            int minCount = count;
            maxCount = maxCount == null ? Optional.empty() : maxCount.map(value -> Math.max(minCount, value));
        }

        public int minCount() {
            return count;
        }

        public int maxRollCount() {
            return maxCount.orElse(count);
        }

        /**
         * Example: with count 2 and maxCount 5, nextInt(4) adds 0 to 3, giving 2 to 5 inclusive.
         */
        public int rollCount(RandomSource random) {
            int max = maxRollCount();
            if (random != null && max > count) {
                return count + random.nextInt(max - count + 1);
            }

            return count;
        }

        private static final Codec<RandomBonusReward> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("item").forGetter(RandomBonusReward::item),
                ExtraCodecs.POSITIVE_INT.fieldOf("count").forGetter(RandomBonusReward::count),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("max_count").forGetter(RandomBonusReward::maxCount)
        ).apply(instance, RandomBonusReward::new));
    }

    /**
     * Translation keys for the dwarf's three dialogue states, with screen-level fallback keys.
     */
    public record DialogueKeys(String offer, String active, String ready) {
        private static final String DEFAULT_OFFER = "screen.elnovan.dwarf_task.dialogue.offer";
        private static final String DEFAULT_ACTIVE = "screen.elnovan.dwarf_task.dialogue.active";
        private static final String DEFAULT_READY = "screen.elnovan.dwarf_task.dialogue.ready";
        private static final DialogueKeys DEFAULT = new DialogueKeys(DEFAULT_OFFER, DEFAULT_ACTIVE, DEFAULT_READY);

        /**
         * Each key falls back on its own, so a blank "ready" key is replaced while valid "offer"
         * and "active" keys are kept.
         */
        public DialogueKeys {
            offer = normalizeKey(offer, DEFAULT_OFFER);
            active = normalizeKey(active, DEFAULT_ACTIVE);
            ready = normalizeKey(ready, DEFAULT_READY);
        }

        private static String normalizeKey(String value, String fallback) {
            return value == null || value.isBlank() ? fallback : value.trim();
        }

        /**
         * If a "dialogue" object is present, all three fields are required. If the object is
         * absent, the task definition's codec uses DEFAULT instead.
         */
        private static final Codec<DialogueKeys> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("offer").forGetter(DialogueKeys::offer),
                Codec.STRING.fieldOf("active").forGetter(DialogueKeys::active),
                Codec.STRING.fieldOf("ready").forGetter(DialogueKeys::ready)
        ).apply(instance, DialogueKeys::new));
    }
}
