/*
 * Keeps the server's catalogue of guild tasks, keyed by resource id, and rebuilds it from datapack
 * JSON on every resource reload. Each file is decoded through GuildTaskDefinition.CODEC, whose
 * last slot is the nested TaskOptions codec carrying the remaining fields from the same JSON
 * object. The decoded values then pass through the record's compact constructor, which fills nulls
 * and clamps ranges. Entries that fail to decode or that need a mod which is not loaded are
 * dropped, and if none remain a built-in set of rank F kill and item tasks is used instead. The
 * static lookups all read one shared TASKS map, so their results follow whichever reload ran last.
 */
package com.elnovan.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Registered as a reload listener, it receives every JSON file under the guild_tasks directory of
 * each data namespace, with the file path minus its extension as the task id.
 */
public class GuildTaskDefinitions extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final String DIRECTORY = "guild_tasks";
    /**
     * At 20 ticks per second this is four hours; effectiveTimeLimitTicks applies it to kill and
     * visit tasks that give no explicit time_limit_ticks.
     */
    public static final int DEFAULT_KILL_TASK_TIME_LIMIT_TICKS = 288000;
    public static final ResourceLocation KILL_5_SLIMES = ResourceLocation.fromNamespaceAndPath("elnovan", "kill_5_slimes");
    public static final ResourceLocation KILL_5_HOUND_DOGS = ResourceLocation.fromNamespaceAndPath("elnovan", "kill_5_hound_dogs");
    public static final ResourceLocation KILL_5_BARGHESTS = ResourceLocation.fromNamespaceAndPath("elnovan", "kill_5_barghests");
    public static final ResourceLocation COLLECT_5_MAGIC_ORE_SHARDS = ResourceLocation.fromNamespaceAndPath("elnovan", "collect_5_magic_ore_shards");
    public static final ResourceLocation COLLECT_10_MEDIUM_QUALITY_MAGIC_CRYSTALS = ResourceLocation.fromNamespaceAndPath("elnovan", "collect_10_medium_quality_magic_crystals");
    public static final ResourceLocation COLLECT_3_PALM_SAPLINGS = ResourceLocation.fromNamespaceAndPath("elnovan", "collect_3_palm_saplings");
    public static final ResourceLocation COLLECT_5_RAW_BLADE_TIGER_MEAT = ResourceLocation.fromNamespaceAndPath("elnovan", "collect_5_raw_blade_tiger_meat");
    public static final ResourceLocation COLLECT_5_RAW_GIANT_BAT_MEAT = ResourceLocation.fromNamespaceAndPath("elnovan", "collect_5_raw_giant_bat_meat");
    public static final ResourceLocation CRAFT_3_HIGH_POTIONS = ResourceLocation.fromNamespaceAndPath("elnovan", "craft_3_high_potions");
    public static final ResourceLocation COLLECT_2_SISSIE_FINS = ResourceLocation.fromNamespaceAndPath("elnovan", "collect_2_sissie_fins");
    public static final ResourceLocation COLLECT_20_MONSTER_LEATHER_C = ResourceLocation.fromNamespaceAndPath("elnovan", "collect_20_monster_leather_c");
    public static final ResourceLocation COLLECT_10_MONSTER_LEATHER_B = ResourceLocation.fromNamespaceAndPath("elnovan", "collect_10_monster_leather_b");
    public static final ResourceLocation COLLECT_4_HIPOKUTE_FLOWERS = ResourceLocation.fromNamespaceAndPath("elnovan", "collect_4_hipokute_flowers");
    /**
     * This id and the four after it have no entry in DEFAULT_TASKS, so get and contains only find
     * them when a datapack defines a task with that id.
     */
    public static final ResourceLocation COLLECT_3_BATTLEWILL_MANUALS = ResourceLocation.fromNamespaceAndPath("elnovan", "collect_3_battlewill_manuals");
    public static final ResourceLocation CRAFT_20_TRAINING_DUMMIES = ResourceLocation.fromNamespaceAndPath("elnovan", "craft_20_training_dummies");
    public static final ResourceLocation CRAFT_8_BRICKS_MAGIC_ENGINES = ResourceLocation.fromNamespaceAndPath("elnovan", "craft_8_bricks_magic_engines");
    public static final ResourceLocation COLLECT_64_OAK_TOOL_RACKS = ResourceLocation.fromNamespaceAndPath("elnovan", "collect_64_oak_tool_racks");
    public static final ResourceLocation CRAFT_2_KILN_MITHRIL = ResourceLocation.fromNamespaceAndPath("elnovan", "craft_2_kiln_mithril");
    /**
     * Used both for the built-in tasks and as the codec default when a JSON file omits "rank".
     */
    private static final String DEFAULT_RANK = "F";
    private static final ResourceLocation BRONZE_COIN = ResourceLocation.fromNamespaceAndPath("tensura", "bronze_coin");
    /**
     * Thirteen built-in tasks, all rank F and built by killTask or itemTask; TASKS falls back to
     * this map whenever a reload yields no usable task.
     */
    private static final Map<ResourceLocation, GuildTaskDefinition> DEFAULT_TASKS = Map.ofEntries(
            Map.entry(KILL_5_SLIMES, killTask("kill_5_slimes", ResourceLocation.withDefaultNamespace("slime"), 5)),
            Map.entry(KILL_5_HOUND_DOGS, killTask("kill_5_hound_dogs", ResourceLocation.fromNamespaceAndPath("tensura", "hound_dog"), 5)),
            Map.entry(KILL_5_BARGHESTS, killTask("kill_5_barghests", ResourceLocation.fromNamespaceAndPath("tensura", "barghest"), 5)),
            Map.entry(COLLECT_5_MAGIC_ORE_SHARDS, itemTask("collect_5_magic_ore_shards", ResourceLocation.fromNamespaceAndPath("tensura", "magic_ore_shard"), 5)),
            Map.entry(COLLECT_10_MEDIUM_QUALITY_MAGIC_CRYSTALS, itemTask("collect_10_medium_quality_magic_crystals", ResourceLocation.fromNamespaceAndPath("tensura", "medium_quality_magic_crystal"), 10)),
            Map.entry(COLLECT_3_PALM_SAPLINGS, itemTask("collect_3_palm_saplings", ResourceLocation.fromNamespaceAndPath("tensura", "palm_sapling"), 3)),
            Map.entry(COLLECT_5_RAW_BLADE_TIGER_MEAT, itemTask("collect_5_raw_blade_tiger_meat", ResourceLocation.fromNamespaceAndPath("tensura", "raw_blade_tiger_meat"), 5)),
            Map.entry(COLLECT_5_RAW_GIANT_BAT_MEAT, itemTask("collect_5_raw_giant_bat_meat", ResourceLocation.fromNamespaceAndPath("tensura", "raw_giant_bat_meat"), 5)),
            Map.entry(CRAFT_3_HIGH_POTIONS, itemTask("craft_3_high_potions", ResourceLocation.fromNamespaceAndPath("tensura", "high_potion"), 3)),
            Map.entry(COLLECT_2_SISSIE_FINS, itemTask("collect_2_sissie_fins", ResourceLocation.fromNamespaceAndPath("tensura", "sissie_fin"), 2)),
            Map.entry(COLLECT_20_MONSTER_LEATHER_C, itemTask("collect_20_monster_leather_c", ResourceLocation.fromNamespaceAndPath("tensura", "monster_leather_c"), 20)),
            Map.entry(COLLECT_10_MONSTER_LEATHER_B, itemTask("collect_10_monster_leather_b", ResourceLocation.fromNamespaceAndPath("tensura", "monster_leather_b"), 10)),
            Map.entry(COLLECT_4_HIPOKUTE_FLOWERS, itemTask("collect_4_hipokute_flowers", ResourceLocation.fromNamespaceAndPath("tensura", "hipokute_flower"), 4))
    );
    /**
     * Replaced as a whole by apply rather than edited, so each lookup sees either the old map or
     * the new one; it starts as the defaults so lookups work before the first reload.
     */
    private static Map<ResourceLocation, GuildTaskDefinition> TASKS = DEFAULT_TASKS;

    /**
     * The Gson instance only turns file contents into JsonElement trees; all field handling is
     * done later by the codec in apply.
     */
    public GuildTaskDefinitions() {
        super(GSON, DIRECTORY);
    }

    /**
     * Called on each datapack reload with every raw JSON tree found in the directory; it builds a
     * fresh map and swaps it into TASKS only at the end.
     */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> object, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, GuildTaskDefinition> map = new HashMap<>();
        // A decode error is logged with the task id, and resultOrPartial still passes on any
        // partial result it holds; the mod filter then drops, without a log line, any task whose
        // required_mod is not loaded.
        object.forEach((id, json) -> GuildTaskDefinition.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(error -> LOGGER.error("Failed to parse guild task {}: {}", id, error))
                .filter(GuildTaskDefinition::isRequiredModLoaded)
                .ifPresent(task -> map.put(id, task)));
        // An empty result restores the built-in defaults instead of leaving no tasks, so a
        // datapack cannot clear the list; a non-empty result is stored as an unmodifiable copy.
        TASKS = map.isEmpty() ? DEFAULT_TASKS : Map.copyOf(map);
        LOGGER.info("Loaded {} guild task(s)", TASKS.size());
    }

    /**
     * Returns empty for ids absent from the current map, including built-in ids once a datapack
     * has replaced the defaults.
     */
    public static Optional<GuildTaskDefinition> get(ResourceLocation id) {
        return Optional.ofNullable(TASKS.get(id));
    }

    public static boolean contains(ResourceLocation id) {
        return TASKS.containsKey(id);
    }

    /**
     * The keys come from a HashMap copy or Map.ofEntries, whose iteration order is unspecified, so
     * they are sorted by their "namespace:path" text to give callers a stable order.
     */
    public static List<ResourceLocation> availableTaskIds() {
        List<ResourceLocation> ids = new ArrayList<>(TASKS.keySet());
        ids.sort(Comparator.comparing(ResourceLocation::toString));
        return ids;
    }

    /**
     * Keeps each task whose rank is at or below the guild's level, so a higher level also lists
     * every lower-rank task; the result is sorted the same way as availableTaskIds.
     */
    public static List<ResourceLocation> availableTaskIdsFor(GuildLevelData levelData) {
        List<ResourceLocation> ids = new ArrayList<>();
        TASKS.forEach((id, task) -> {
            if (task.isUnlockedFor(levelData)) {
                ids.add(id);
            }
        });
        ids.sort(Comparator.comparing(ResourceLocation::toString));
        return ids;
    }

    /**
     * Unlike availableTaskIdsFor, this keeps only tasks of exactly the given rank; the rank is
     * normalized once here, and isRank normalizes its argument again.
     */
    public static List<ResourceLocation> availableTaskIdsForRank(String rank) {
        String normalizedRank = GuildLevelData.normalizeRank(rank);
        List<ResourceLocation> ids = new ArrayList<>();
        TASKS.forEach((id, task) -> {
            if (task.isRank(normalizedRank)) {
                ids.add(id);
            }
        });
        ids.sort(Comparator.comparing(ResourceLocation::toString));
        return ids;
    }

    /**
     * Builds a built-in kill task: translation keys derived from the key, target entity set, no
     * item, a reward of 6 bronze coins and 5 experience, one spawn, full refresh chance and no
     * explicit time limit, so effectiveTimeLimitTicks gives it the default.
     */
    private static GuildTaskDefinition killTask(String key, ResourceLocation target, int amount) {
        return new GuildTaskDefinition(
                "task.elnovan." + key + ".title",
                "task.elnovan." + key + ".description",
                DEFAULT_RANK,
                Optional.of(target),
                Optional.empty(),
                Optional.empty(),
                Optional.empty(),
                amount,
                Optional.empty(),
                BRONZE_COIN,
                6,
                5,
                false,
                false,
                Optional.empty(),
                0,
                Optional.empty(),
                0,
                Optional.empty(),
                false,
                0,
                0,
                0,
                1,
                1,
                List.of(),
                1.0,
                false
        );
    }

    /**
     * Same settings as killTask except that the item slot is filled instead of the target entity,
     * so isItemTask is true and isKillTask false, and effectiveTimeLimitTicks returns 0 for these
     * tasks.
     */
    private static GuildTaskDefinition itemTask(String key, ResourceLocation item, int amount) {
        return new GuildTaskDefinition(
                "task.elnovan." + key + ".title",
                "task.elnovan." + key + ".description",
                DEFAULT_RANK,
                Optional.empty(),
                Optional.of(item),
                Optional.empty(),
                Optional.empty(),
                amount,
                Optional.empty(),
                BRONZE_COIN,
                6,
                5,
                false,
                false,
                Optional.empty(),
                0,
                Optional.empty(),
                0,
                Optional.empty(),
                false,
                0,
                0,
                0,
                1,
                1,
                List.of(),
                1.0,
                false
        );
    }

    /**
     * One task as defined in data: what to kill, collect or visit, how many, the reward, and the
     * spawn and area settings; the shape of the task follows from which optional fields are
     * present, as the is...Task checks show.
     */
    public record GuildTaskDefinition(String titleKey, String descriptionKey, String rank, Optional<ResourceLocation> targetEntity,
                                      Optional<ResourceLocation> requiredItem, Optional<ResourceLocation> requiredItemTag,
                                      Optional<String> requiredMod,
                                      int amount, Optional<Integer> maxAmount, ResourceLocation rewardItem, int rewardCount, int experienceReward,
                                      boolean partyOnly, boolean experiencePerMember,
                                      Optional<ResourceLocation> structureTag, int structureRadius,
                                      Optional<ResourceLocation> visitStructureTag, int visitRadius,
                                      Optional<Integer> timeLimitTicks,
                                      boolean spawnTarget, int spawnRadius, int spawnMinDistance, int spawnTriggerDistance,
                                      int spawnCount, int spawnMaxCount, List<ResourceLocation> spawnBiomes, double refreshChance,
                                      boolean rewardPerMember) {
        /**
         * Runs for every construction path, built-ins and codec alike, so the checks below hold
         * for any instance no matter what the JSON contained.
         */
        public GuildTaskDefinition {
            rank = GuildLevelData.normalizeRank(rank);
            targetEntity = targetEntity == null ? Optional.empty() : targetEntity;
            requiredItem = requiredItem == null ? Optional.empty() : requiredItem;
            requiredItemTag = requiredItemTag == null ? Optional.empty() : requiredItemTag;
            // The mod id is trimmed and a blank id becomes empty, so "required_mod": "  " places
            // no requirement on the task.
            requiredMod = requiredMod == null ? Optional.empty() : requiredMod
                    .map(String::trim)
                    .filter(modId -> !modId.isEmpty());
            amount = Math.max(1, amount);
            // The reassigned amount parameter cannot be used inside the lambda, so this
            // effectively final copy carries the clamped value; amount 5 with max_amount 3 gives
            // maxAmount 5.
            int minAmount = amount;
            maxAmount = maxAmount == null ? Optional.empty() : maxAmount.map(value -> Math.max(minAmount, value));
            experienceReward = Math.max(0, experienceReward);
            structureTag = structureTag == null ? Optional.empty() : structureTag;
            structureRadius = Math.max(0, structureRadius);
            visitStructureTag = visitStructureTag == null ? Optional.empty() : visitStructureTag;
            visitRadius = Math.max(0, visitRadius);
            timeLimitTicks = timeLimitTicks == null ? Optional.empty() : timeLimitTicks.map(value -> Math.max(0, value));
            spawnRadius = Math.max(0, spawnRadius);
            // This must run after spawnRadius is clamped: with spawnRadius -4 and spawnMinDistance
            // 10, the radius becomes 0 and the minimum distance is then clamped down to 0 as well.
            spawnMinDistance = Math.max(0, Math.min(spawnMinDistance, spawnRadius));
            spawnTriggerDistance = Math.max(0, spawnTriggerDistance);
            spawnCount = Math.max(1, spawnCount);
            // Uses the already raised spawnCount, so spawn_count 0 with spawn_max_count 0 ends as
            // 1 and 1.
            spawnMaxCount = Math.max(spawnCount, spawnMaxCount);
            // A copy is stored, so later changes to the caller's list do not reach the record.
            spawnBiomes = spawnBiomes == null ? List.of() : List.copyOf(spawnBiomes);
            // Keeps the chance within 0.0 to 1.0; a JSON value of 1.5 becomes 1.0 and -0.2 becomes
            // 0.0.
            refreshChance = Math.max(0.0, Math.min(1.0, refreshChance));
        }

        public boolean isKillTask() {
            return this.targetEntity.isPresent();
        }

        /**
         * A structure tag without a positive radius does not count; countsKill also ignores the
         * tag in that case.
         */
        public boolean isAreaKillTask() {
            return this.targetEntity.isPresent() && this.structureTag.isPresent() && this.structureRadius > 0;
        }

        public boolean isVisitStructureTask() {
            return this.visitStructureTag.isPresent() && this.visitRadius > 0;
        }

        /**
         * Needs a kill target plus a positive spawn radius and trigger distance; with spawn_target
         * true but either distance 0 the task stays a plain kill task.
         */
        public boolean isSpawnTargetTask() {
            return this.isKillTask() && this.spawnTarget && this.spawnRadius > 0 && this.spawnTriggerDistance > 0;
        }

        /**
         * True when either count allows more than one spawn; after the constructor's clamping
         * spawnMaxCount is never below spawnCount.
         */
        public boolean isMultiSpawnTargetTask() {
            return this.isSpawnTargetTask() && (this.spawnCount > 1 || this.spawnMaxCount > 1);
        }

        /**
         * Picks a count in the inclusive range from spawnCount to spawnMaxCount, clamping again so
         * the bounds hold here too; with 2 and 4 it returns 2 plus nextInt(3), so 2, 3 or 4, and a
         * null Random is replaced by a new one.
         */
        public int randomSpawnCount(Random random) {
            int min = Math.max(1, this.spawnCount);
            int max = Math.max(min, this.spawnMaxCount);
            if (max <= min) {
                return min;
            }
            Random safeRandom = random == null ? new Random() : random;
            return min + safeRandom.nextInt(max - min + 1);
        }

        public boolean isItemTask() {
            return this.requiredItem.isPresent() || this.requiredItemTag.isPresent();
        }

        /**
         * An explicit time_limit_ticks wins even when it is 0; otherwise kill and visit tasks get
         * 288000 ticks and every other task gets 0.
         */
        public int effectiveTimeLimitTicks() {
            if (this.timeLimitTicks.isPresent()) {
                return this.timeLimitTicks.get();
            }
            return this.isKillTask() || this.isVisitStructureTask() ? DEFAULT_KILL_TASK_TIME_LIMIT_TICKS : 0;
        }

        /**
         * Asks the loaded mod list at call time, so apply calls it during each reload; a task with
         * no required mod always passes.
         */
        public boolean isRequiredModLoaded() {
            return this.requiredMod.isEmpty() || ModList.get().isLoaded(this.requiredMod.get());
        }

        /**
         * Both accessors return the base amount only; a rolled count comes from rollRequiredCount
         * instead.
         */
        public int requiredKills() {
            return this.amount;
        }

        public int requiredCount() {
            return this.amount;
        }

        /**
         * Only kill tasks report a random count, and only when max_amount is strictly greater than
         * amount.
         */
        public boolean hasRandomKillCount() {
            return this.isKillTask() && this.maxAmount.filter(max -> max > this.amount).isPresent();
        }

        /**
         * Does not check the task type: any task with maxAmount above amount gets a roll, from
         * amount up to max inclusive; amount 5 and max 8 give 5 plus nextInt(4), so 5 to 8.
         */
        public int rollRequiredCount(Random random) {
            int max = this.maxAmount.orElse(this.amount);
            if (max <= this.amount) {
                return this.amount;
            }
            Random safeRandom = random == null ? new Random() : random;
            return this.amount + safeRandom.nextInt(max - this.amount + 1);
        }

        /**
         * A null level counts as GuildLevelData.DEFAULT; the task is open when the guild's level
         * index reaches the index of the task's rank.
         */
        public boolean isUnlockedFor(GuildLevelData levelData) {
            GuildLevelData normalized = levelData == null ? GuildLevelData.DEFAULT : levelData;
            return normalized.levelIndex() >= GuildLevelData.levelIndexForRank(this.rank);
        }

        /**
         * The stored rank is already normalized by the constructor, so only the argument needs
         * normalizing before the exact comparison.
         */
        public boolean isRank(String rank) {
            return this.rank.equals(GuildLevelData.normalizeRank(rank));
        }

        /**
         * The entity must match the target first; with no area set any matching kill counts, while
         * an area task also needs a level and a position and fails without them.
         */
        public boolean countsKill(ResourceLocation entityType, ServerLevel level, BlockPos killPos) {
            if (this.targetEntity.filter(entityType::equals).isEmpty()) {
                return false;
            }
            if (this.structureTag.isEmpty() || this.structureRadius <= 0) {
                return true;
            }
            if (level == null || killPos == null) {
                return false;
            }
            TagKey<Structure> tag = TagKey.create(Registries.STRUCTURE, this.structureTag.get());
            // The block radius is turned into a structure search radius by dividing by 16 and
            // adding 2, at least 1; structureRadius 40 gives ceil(2.5) + 2 = 5.
            int searchRadius = Math.max(1, (int) Math.ceil(this.structureRadius / 16.0) + 2);
            BlockPos nearest = level.findNearestMapStructure(tag, killPos, searchRadius, false);
            // The located position has y 0, so it is moved to the kill's height and the distance is
            // horizontal, as for visit tasks. The squared distance is compared to radius squared in
            // double, so a large radius does not overflow int.
            return nearest != null && nearest.atY(killPos.getY()).distSqr(killPos) <= (double) this.structureRadius * this.structureRadius;
        }

        /**
         * Gathers the fields that do not fit in the main codec group, so that CODEC can encode
         * them through TaskOptions.CODEC.
         */
        private TaskOptions taskOptions() {
            return new TaskOptions(
                    this.requiredMod,
                    this.timeLimitTicks,
                    this.spawnTarget,
                    this.spawnRadius,
                    this.spawnMinDistance,
                    this.spawnTriggerDistance,
                    this.spawnCount,
                    this.spawnMaxCount,
                    this.spawnBiomes,
                    this.refreshChance,
                    this.rewardPerMember,
                    this.visitStructureTag,
                    this.visitRadius
            );
        }

        /**
         * RecordCodecBuilder groups take at most sixteen fields, so fifteen are read here and the
         * rest come through TaskOptions, a MapCodec whose keys sit in the same JSON object;
         * required keys are title, description, amount, reward_item and reward_count, and decoded
         * values still pass through the compact constructor.
         */
        public static final Codec<GuildTaskDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("title").forGetter(GuildTaskDefinition::titleKey),
                Codec.STRING.fieldOf("description").forGetter(GuildTaskDefinition::descriptionKey),
                Codec.STRING.optionalFieldOf("rank", DEFAULT_RANK).forGetter(GuildTaskDefinition::rank),
                ResourceLocation.CODEC.optionalFieldOf("target").forGetter(GuildTaskDefinition::targetEntity),
                ResourceLocation.CODEC.optionalFieldOf("required_item").forGetter(GuildTaskDefinition::requiredItem),
                ResourceLocation.CODEC.optionalFieldOf("required_item_tag").forGetter(GuildTaskDefinition::requiredItemTag),
                ExtraCodecs.POSITIVE_INT.fieldOf("amount").forGetter(GuildTaskDefinition::amount),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("max_amount").forGetter(GuildTaskDefinition::maxAmount),
                ResourceLocation.CODEC.fieldOf("reward_item").forGetter(GuildTaskDefinition::rewardItem),
                ExtraCodecs.POSITIVE_INT.fieldOf("reward_count").forGetter(GuildTaskDefinition::rewardCount),
                Codec.INT.optionalFieldOf("experience", 5).forGetter(GuildTaskDefinition::experienceReward),
                Codec.BOOL.optionalFieldOf("party_only", false).forGetter(GuildTaskDefinition::partyOnly),
                Codec.BOOL.optionalFieldOf("experience_per_member", false).forGetter(GuildTaskDefinition::experiencePerMember),
                ResourceLocation.CODEC.optionalFieldOf("structure_tag").forGetter(GuildTaskDefinition::structureTag),
                Codec.INT.optionalFieldOf("structure_radius", 0).forGetter(GuildTaskDefinition::structureRadius),
                TaskOptions.CODEC.forGetter(GuildTaskDefinition::taskOptions)
        ).apply(instance, (
                titleKey,
                descriptionKey,
                rank,
                targetEntity,
                requiredItem,
                requiredItemTag,
                amount,
                maxAmount,
                rewardItem,
                rewardCount,
                experienceReward,
                partyOnly,
                experiencePerMember,
                structureTag,
                structureRadius,
                options
        ) -> new GuildTaskDefinition(
                titleKey,
                descriptionKey,
                rank,
                targetEntity,
                requiredItem,
                requiredItemTag,
                options.requiredMod(),
                amount,
                maxAmount,
                rewardItem,
                rewardCount,
                experienceReward,
                partyOnly,
                experiencePerMember,
                structureTag,
                structureRadius,
                options.visitStructureTag(),
                options.visitRadius(),
                options.timeLimitTicks(),
                options.spawnTarget(),
                options.spawnRadius(),
                options.spawnMinDistance(),
                options.spawnTriggerDistance(),
                options.spawnCount(),
                options.spawnMaxCount(),
                options.spawnBiomes(),
                options.refreshChance(),
                options.rewardPerMember()
        )));
    }

    /**
     * Holds the later JSON fields only while decoding and encoding; the decode lambda in CODEC
     * copies each field back into the GuildTaskDefinition constructor.
     */
    private record TaskOptions(Optional<String> requiredMod,
                               Optional<Integer> timeLimitTicks,
                               boolean spawnTarget,
                               int spawnRadius,
                               int spawnMinDistance,
                               int spawnTriggerDistance,
                               int spawnCount,
                               int spawnMaxCount,
                               List<ResourceLocation> spawnBiomes,
                               double refreshChance,
                               boolean rewardPerMember,
                               Optional<ResourceLocation> visitStructureTag,
                               int visitRadius) {
        /**
         * time_limit_ticks may be 0 but not negative; the other integer fields accept any value
         * here and are clamped by the GuildTaskDefinition constructor, and omitted keys take the
         * defaults shown, such as refresh_chance 1.0 and spawn counts of 1.
         */
        private static final MapCodec<TaskOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.optionalFieldOf("required_mod").forGetter(TaskOptions::requiredMod),
                ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("time_limit_ticks").forGetter(TaskOptions::timeLimitTicks),
                Codec.BOOL.optionalFieldOf("spawn_target", false).forGetter(TaskOptions::spawnTarget),
                Codec.INT.optionalFieldOf("spawn_radius", 0).forGetter(TaskOptions::spawnRadius),
                Codec.INT.optionalFieldOf("spawn_min_distance", 0).forGetter(TaskOptions::spawnMinDistance),
                Codec.INT.optionalFieldOf("spawn_trigger_distance", 0).forGetter(TaskOptions::spawnTriggerDistance),
                Codec.INT.optionalFieldOf("spawn_count", 1).forGetter(TaskOptions::spawnCount),
                Codec.INT.optionalFieldOf("spawn_max_count", 1).forGetter(TaskOptions::spawnMaxCount),
                ResourceLocation.CODEC.listOf().optionalFieldOf("spawn_biomes", List.of()).forGetter(TaskOptions::spawnBiomes),
                Codec.DOUBLE.optionalFieldOf("refresh_chance", 1.0).forGetter(TaskOptions::refreshChance),
                Codec.BOOL.optionalFieldOf("reward_per_member", false).forGetter(TaskOptions::rewardPerMember),
                ResourceLocation.CODEC.optionalFieldOf("visit_structure_tag").forGetter(TaskOptions::visitStructureTag),
                Codec.INT.optionalFieldOf("visit_radius", 0).forGetter(TaskOptions::visitRadius)
        ).apply(instance, TaskOptions::new));
    }
}
