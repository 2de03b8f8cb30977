/*
 * Runs a reputation-coin shop for players. Coins are kept in a player attachment, and they are
 * awarded for tasks by rolling a per-rank range and then applying a penalty. Each rank's visible
 * listing comes from a shuffle seeded by rank, refresh cycle, a world nonce and the player's UUID.
 * Because the seed is fixed, buy can rebuild the same listing to resolve a slot index. A purchase
 * checks the rank level, per-cycle limits and the balance, then takes the coins, gives the stack
 * and records the count under a cycle-scoped key. Magic tome entries are bound to a skill drawn
 * from a skill tag.
 */
package com.elnovan.data;

import com.elnovan.config.GuildConfig;
import com.elnovan.registry.GuildAttachments;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.item.misc.MagicTomeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class GuildReputationShopService {
    /**
     * Refresh periods and the days-remaining countdown are both measured in units of this many
     * ticks.
     */
    private static final int VANILLA_DAY_TICKS = 24000;
    /**
     * Caps the listing size and also bounds the slot indices that buy accepts.
     */
    private static final int VISIBLE_SHOP_ENTRIES = 6;
    /**
     * Dwarf tasks pay coins on the same scale as a rank F guild task.
     */
    private static final int DEFAULT_DWARF_TASK_RANK_LEVEL = GuildLevelData.levelIndexForRank("F");
    /**
     * Entries with this item id become tomes bound to a skill instead of a plain registry item.
     */
    private static final ResourceLocation MAGIC_TOME = ResourceLocation.fromNamespaceAndPath("tensura", "magic_tome");
    /**
     * A pool named this uses the MAGIC tag with no exclusions, while any other pool uses
     * FOUND_IN_TOME minus summoning magic and the ids below.
     */
    private static final String MAGIC_TOME_POOL_ALL = "all";
    private static final Set<ResourceLocation> EXCLUDED_MAGIC_TOMES = Set.of(
            ResourceLocation.fromNamespaceAndPath("tensura", "create_lesser_undead"),
            ResourceLocation.fromNamespaceAndPath("tensura", "create_greater_undead"),
            ResourceLocation.fromNamespaceAndPath("tensura", "curse"),
            ResourceLocation.fromNamespaceAndPath("tensura", "curse_bind")
    );
    /**
     * Inclusive coin ranges per rank letter; a rank missing from this map pays like F.
     */
    private static final Map<String, RewardRange> REWARD_RANGES = Map.of(
            "F", new RewardRange(5, 10),
            "E", new RewardRange(5, 10),
            "D", new RewardRange(10, 15),
            "C", new RewardRange(10, 15),
            "B", new RewardRange(15, 30),
            "A", new RewardRange(30, 60),
            "S", new RewardRange(60, 100)
    );

    private GuildReputationShopService() {
    }

    /**
     * A negative stored balance reads as zero.
     */
    public static int coins(ServerPlayer player) {
        return Math.max(0, player.getData(GuildAttachments.REPUTATION_COINS));
    }

    /**
     * Amounts of zero or less are ignored. The sum is taken in long and clamped, so a balance of
     * MAX_VALUE-5 plus 10 stays at MAX_VALUE instead of wrapping.
     */
    public static void addCoins(ServerPlayer player, int amount) {
        if (amount <= 0) {
            return;
        }
        long next = coins(player) + (long) amount;
        player.setData(GuildAttachments.REPUTATION_COINS, (int) Math.min(Integer.MAX_VALUE, next));
        player.syncData(GuildAttachments.REPUTATION_COINS);
    }

    public static void awardGuildTaskCoins(ServerPlayer player, String rank) {
        awardCoinsForRank(player, GuildLevelData.levelIndexForRank(rank), GuildTaskRewardPenalty.NONE);
    }

    public static void awardGuildTaskCoins(ServerPlayer player, String rank, GuildTaskRewardPenalty penalty) {
        awardCoinsForRank(player, GuildLevelData.levelIndexForRank(rank), penalty);
    }

    public static void awardDwarfTaskCoins(ServerPlayer player) {
        awardCoinsForRank(player, DEFAULT_DWARF_TASK_RANK_LEVEL, GuildTaskRewardPenalty.NONE);
    }

    public static void awardDwarfTaskCoins(ServerPlayer player, GuildTaskRewardPenalty penalty) {
        awardCoinsForRank(player, DEFAULT_DWARF_TASK_RANK_LEVEL, penalty);
    }

    /**
     * Uses cycle 0, nonce 0 and a fixed player id, so every caller gets the same listing.
     */
    public static List<ShopEntry> entriesForRank(String rank) {
        return entriesForRank(rank, 0L, new UUID(0L, 0L));
    }

    public static List<ShopEntry> entriesForRank(String rank, long gameTime, UUID playerId) {
        return entriesForRank(rank, gameTime, playerId, 0L);
    }

    /**
     * If the rank's pool has six entries or fewer, it is returned whole and unshuffled. Otherwise
     * the shuffled order is walked and entries are taken until six are held. An entry whose
     * non-empty uniqueGroup was already taken is skipped, so a group-heavy pool can yield fewer
     * than six.
     */
    public static List<ShopEntry> entriesForRank(String rank, long gameTime, UUID playerId, long refreshNonce) {
        String normalizedRank = GuildLevelData.normalizeRank(rank);
        List<ShopEntry> pool = GuildReputationShopDefinitions.poolForRank(normalizedRank);
        if (pool.size() <= VISIBLE_SHOP_ENTRIES) {
            return pool;
        }

        List<ShopEntry> shuffled = new ArrayList<>(pool);
        // The same rank, cycle, nonce and player give the same order every time, which is what
        // lets buy and purchasedCounts line up with the slots the player saw.
        Collections.shuffle(shuffled, new Random(shopSeed(normalizedRank, refreshCycle(gameTime), refreshNonce, playerId)));

        List<ShopEntry> visible = new ArrayList<>();
        Set<String> usedGroups = new HashSet<>();
        for (ShopEntry entry : shuffled) {
            // Set.add returns false for a group already seen, which skips that entry.
            if (!entry.uniqueGroup().isEmpty() && !usedGroups.add(entry.uniqueGroup())) {
                continue;
            }
            visible.add(entry);
            if (visible.size() >= VISIBLE_SHOP_ENTRIES) {
                break;
            }
        }
        return List.copyOf(visible);
    }

    /**
     * A null player gets the fixed-id listing without tome resolution. Otherwise each tome entry
     * is given a skill chosen per slot.
     */
    public static List<ShopEntry> entriesForPlayer(ServerPlayer player, String rank, long gameTime, long refreshNonce) {
        if (player == null) {
            return entriesForRank(rank, gameTime, new UUID(0L, 0L), refreshNonce);
        }
        String normalizedRank = GuildLevelData.normalizeRank(rank);
        List<ShopEntry> entries = entriesForRank(normalizedRank, gameTime, player.getUUID(), refreshNonce);
        List<ShopEntry> resolvedEntries = new ArrayList<>(entries.size());
        for (int slot = 0; slot < entries.size(); slot++) {
            ShopEntry entry = entries.get(slot);
            if (entry.item().equals(MAGIC_TOME)) {
                resolvedEntries.add(entry.withMagicTomeSkill(selectMagicTomeSkill(player, entry, normalizedRank, gameTime, refreshNonce, slot)));
            } else {
                resolvedEntries.add(entry);
            }
        }
        return List.copyOf(resolvedEntries);
    }

    /**
     * The slot is resolved against the listing rebuilt from the current game time and the world's
     * nonce. The player's guild level must be at least the clamped rank level being browsed.
     */
    public static BuyResult buy(ServerPlayer player, int rankLevel, int slot, int requestedMultiplier) {
        if (slot < 0 || slot >= VISIBLE_SHOP_ENTRIES) {
            return BuyResult.FAILED;
        }
        int normalizedRankLevel = Math.max(1, Math.min(GuildLevelData.MAX_LEVEL, rankLevel));
        if (player.getData(GuildAttachments.GUILD_LEVEL).levelIndex() < normalizedRankLevel) {
            player.displayClientMessage(Component.translatable("screen.elnovan.shop.locked"), true);
            return BuyResult.FAILED;
        }
        long gameTime = player.level().getGameTime();
        long refreshNonce = GuildWorldData.get(player.server).shopRefreshNonce();
        long refreshCycle = effectiveRefreshCycle(gameTime, refreshNonce);
        List<ShopEntry> entries = entriesForPlayer(player, GuildLevelData.rankForLevel(normalizedRankLevel), gameTime, refreshNonce);
        if (slot >= entries.size()) {
            return BuyResult.FAILED;
        }

        ShopEntry entry = entries.get(slot);
        Item item = BuiltInRegistries.ITEM.get(entry.item());
        // Unregistered ids resolve to AIR here, and such entries are refused along with zero-cost
        // or zero-count ones.
        if (item == Items.AIR || entry.cost() <= 0 || entry.count() <= 0) {
            return BuyResult.FAILED;
        }

        String purchaseKey = purchaseKey(normalizedRankLevel, refreshCycle, slot, entry);
        int purchasedCount = Math.max(0, player.getData(GuildAttachments.REPUTATION_SHOP_PURCHASES).getOrDefault(purchaseKey, 0));
        // This caps the multiplier by the request (1 to 10) and by the cycle limit. It is then cut
        // by affordability: with 25 coins and a cost of 10, at most 2.
        int multiplier = effectiveMultiplier(entry, purchasedCount, requestedMultiplier);
        if (multiplier <= 0) {
            return BuyResult.LIMIT_REACHED;
        }
        int affordableMultiplier = coins(player) / entry.cost();
        multiplier = Math.min(multiplier, affordableMultiplier);
        if (multiplier <= 0) {
            player.displayClientMessage(Component.translatable("screen.elnovan.shop.not_enough_coins"), true);
            return BuyResult.FAILED;
        }

        int totalCost = safeMultiply(entry.cost(), multiplier);
        int totalCount = safeMultiply(entry.count(), multiplier);
        if (coins(player) < totalCost) {
            player.displayClientMessage(Component.translatable("screen.elnovan.shop.not_enough_coins"), true);
            return BuyResult.FAILED;
        }
        // The stack is built before any coins are taken, so an empty result aborts without
        // charging.
        ItemStack stack = createPurchaseStack(player, entry, totalCount);
        if (stack.isEmpty()) {
            return BuyResult.FAILED;
        }
        player.setData(GuildAttachments.REPUTATION_COINS, coins(player) - totalCost);
        player.syncData(GuildAttachments.REPUTATION_COINS);
        // When the inventory cannot take the whole stack, it is dropped at the player's feet.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        // Keys look like level:cycle:slot:item, and the trailing colon in each prefix stops level
        // 1 from matching level 10. Keys for other rank levels are left alone.
        Map<String, Integer> purchases = new HashMap<>(player.getData(GuildAttachments.REPUTATION_SHOP_PURCHASES));
        // Forget this rank's purchases from earlier refresh cycles.
        purchases.entrySet().removeIf(purchase -> purchase.getKey().startsWith(normalizedRankLevel + ":")
                && !purchase.getKey().startsWith(normalizedRankLevel + ":" + refreshCycle + ":"));
        // The stored count is in items, not multiplier steps, which matches the maxCount check in
        // effectiveMultiplier.
        purchases.put(purchaseKey, purchasedCount + totalCount);
        player.setData(GuildAttachments.REPUTATION_SHOP_PURCHASES, purchases);
        return BuyResult.SUCCESS;
    }

    /**
     * The list index is used as the slot, so entries must be in listing order. The keys are built
     * exactly as in buy.
     */
    public static List<Integer> purchasedCounts(ServerPlayer player, int rankLevel, List<ShopEntry> entries, long gameTime, long refreshNonce) {
        if (player == null || entries == null || entries.isEmpty()) {
            return List.of();
        }
        int normalizedRankLevel = Math.max(1, Math.min(GuildLevelData.MAX_LEVEL, rankLevel));
        long refreshCycle = effectiveRefreshCycle(gameTime, refreshNonce);
        Map<String, Integer> purchases = player.getData(GuildAttachments.REPUTATION_SHOP_PURCHASES);
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            counts.add(Math.max(0, purchases.getOrDefault(purchaseKey(normalizedRankLevel, refreshCycle, i, entries.get(i)), 0)));
        }
        return List.copyOf(counts);
    }

    /**
     * Example: maxCount 16, count 4 and 8 already bought leaves 8, which allows 2 steps, so a
     * request of 5 yields 2. A request of zero or less counts as 1.
     */
    public static int effectiveMultiplier(ShopEntry entry, int purchasedCount, int requestedMultiplier) {
        if (entry == null || entry.count() <= 0) {
            return 0;
        }
        int requested = Math.max(1, Math.min(10, requestedMultiplier));
        int remaining = Math.max(0, entry.maxCount() - Math.max(0, purchasedCount));
        int maxByLimit = remaining / entry.count();
        return Math.max(0, Math.min(requested, maxByLimit));
    }

    /**
     * Negative inputs count as zero, and products above MAX_VALUE clamp to it.
     */
    private static int safeMultiply(int value, int multiplier) {
        long result = (long) Math.max(0, value) * Math.max(0, multiplier);
        return (int) Math.min(Integer.MAX_VALUE, result);
    }

    /**
     * A tome prefers the skill fixed for its slot and otherwise draws one from its pool. Its count
     * is set to at least 1. If the tome stack is empty, the plain-item path below is used.
     */
    private static ItemStack createPurchaseStack(ServerPlayer player, ShopEntry entry, int totalCount) {
        if (entry.item().equals(MAGIC_TOME)) {
            ItemStack tome = entry.magicTomeSkill()
                    .map(GuildReputationShopService::createMagicTomeForSkill)
                    .orElseGet(() -> createRandomMagicTome(player, entry.magicTomePool()));
            if (!tome.isEmpty()) {
                tome.setCount(Math.max(1, totalCount));
                return tome;
            }
        }

        ResourceLocation resultItem = randomResultItem(player, entry);
        Item item = BuiltInRegistries.ITEM.get(resultItem);
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item, totalCount);
    }

    /**
     * The pick uses the player's unseeded random, so a pooled entry may give a different item on
     * each purchase. An empty pool, or one with no registered ids, falls back to the entry's own
     * item.
     */
    private static ResourceLocation randomResultItem(ServerPlayer player, ShopEntry entry) {
        List<ResourceLocation> pool = entry.resultPool();
        if (pool.isEmpty()) {
            return entry.item();
        }
        List<ResourceLocation> loadedItems = pool.stream()
                .filter(itemId -> BuiltInRegistries.ITEM.get(itemId) != Items.AIR)
                .toList();
        if (loadedItems.isEmpty()) {
            return entry.item();
        }
        return loadedItems.get(player.getRandom().nextInt(loadedItems.size()));
    }

    /**
     * The listing seed is extended with slot, item and pool hashes. This keeps two tome slots
     * independent while each stays stable for the cycle. The id comes from the registry key, or
     * from the skill's own name when the holder has no key.
     */
    private static Optional<ResourceLocation> selectMagicTomeSkill(ServerPlayer player, ShopEntry entry, String rank, long gameTime, long refreshNonce, int slot) {
        List<Holder<ManasSkill>> skills = magicTomeChoices(player, entry.magicTomePool());
        if (skills.isEmpty()) {
            return Optional.empty();
        }

        long seed = shopSeed(rank, refreshCycle(gameTime), refreshNonce, player.getUUID());
        seed = seed * 31L + slot;
        seed = seed * 31L + entry.item().hashCode();
        seed = seed * 31L + entry.magicTomePool().hashCode();
        Holder<ManasSkill> skill = skills.get(new Random(seed).nextInt(skills.size()));
        return skill.unwrapKey()
                .map(key -> key.location())
                .or(() -> Optional.ofNullable(skill.value().getRegistryName()));
    }

    /**
     * When the pool yields no skills, this returns a plain tome item.
     */
    private static ItemStack createRandomMagicTome(ServerPlayer player, String magicTomePool) {
        return Optional.of(magicTomeChoices(player, magicTomePool))
                .filter(skills -> !skills.isEmpty())
                .map(skills -> MagicTomeItem.createForMagic(skills.get(player.getRandom().nextInt(skills.size())).value()))
                .orElseGet(() -> new ItemStack(BuiltInRegistries.ITEM.get(MAGIC_TOME)));
    }

    /**
     * A skill id that is not in the registry yields a plain tome item.
     */
    private static ItemStack createMagicTomeForSkill(ResourceLocation skillId) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(skillId);
        return skill == null ? new ItemStack(BuiltInRegistries.ITEM.get(MAGIC_TOME)) : MagicTomeItem.createForMagic(skill);
    }

    /**
     * If the tag is absent from the registry, this returns an empty list.
     */
    private static List<Holder<ManasSkill>> magicTomeChoices(ServerPlayer player, String magicTomePool) {
        return player.registryAccess().registryOrThrow(SkillAPI.getSkillRegistry().key())
                .getTag(MAGIC_TOME_POOL_ALL.equals(magicTomePool) ? TensuraSkillTags.MAGIC : TensuraSkillTags.FOUND_IN_TOME)
                .map(HolderSet::stream)
                .map(stream -> stream.filter(holder -> isAllowedMagicTome(holder, magicTomePool)).toList())
                .orElse(List.of());
    }

    /**
     * Holders without a registry key pass the id exclusion check.
     */
    private static boolean isAllowedMagicTome(Holder<ManasSkill> holder, String magicTomePool) {
        if (MAGIC_TOME_POOL_ALL.equals(magicTomePool)) {
            return true;
        }
        return !holder.is(TensuraSkillTags.SUMMONING_MAGIC)
                && holder.unwrapKey().map(key -> !EXCLUDED_MAGIC_TOMES.contains(key.location())).orElse(true);
    }
    /**
     * A null penalty is treated as NONE. The message shows the adjusted amount even when it is
     * zero and addCoins ignores it.
     */
    private static void awardCoinsForRank(ServerPlayer player, int rankLevel, GuildTaskRewardPenalty penalty) {
        String rank = GuildLevelData.rankForLevel(rankLevel);
        RewardRange range = REWARD_RANGES.getOrDefault(rank, REWARD_RANGES.get("F"));
        int amount = penalty == null ? GuildTaskRewardPenalty.NONE.adjustCurrencyAmount(range.roll(player)) : penalty.adjustCurrencyAmount(range.roll(player));
        addCoins(player, amount);
        player.displayClientMessage(Component.translatable("screen.elnovan.shop.coins_reward", amount), true);
    }

    /**
     * Configured days below 1 count as 1; for example, 3 days gives 72000 ticks.
     */
    public static long refreshPeriodTicks() {
        return Math.max(1, GuildConfig.shopRefreshDays()) * (long) VANILLA_DAY_TICKS;
    }

    /**
     * Negative time counts as zero; for example, 150000 / 72000 gives cycle 2.
     */
    public static long refreshCycle(long gameTime) {
        return Math.max(0L, gameTime) / refreshPeriodTicks();
    }

    /**
     * Raising the nonce moves purchase keys to a new cycle number, which resets per-cycle limits
     * without waiting for time to pass.
     */
    private static long effectiveRefreshCycle(long gameTime, long refreshNonce) {
        return refreshCycle(gameTime) + Math.max(0L, refreshNonce);
    }

    /**
     * The world nonce is not included here; for example, with time 150000 and a period of 72000
     * this gives 216000.
     */
    public static long nextRefreshGameTime(long gameTime) {
        return (refreshCycle(gameTime) + 1L) * refreshPeriodTicks();
    }

    /**
     * This rounds up to whole days with a minimum of 1. For example, 6000 ticks into a 72000-tick
     * period leaves 66000, and (66000+23999)/24000 gives 3.
     */
    public static int refreshDaysRemaining(long gameTime) {
        long periodTicks = refreshPeriodTicks();
        long ticksIntoCycle = Math.max(0L, gameTime) % periodTicks;
        long ticksRemaining = periodTicks - ticksIntoCycle;
        return (int) Math.max(1L, (ticksRemaining + VANILLA_DAY_TICKS - 1L) / VANILLA_DAY_TICKS);
    }

    private static String purchaseKey(int rankLevel, long refreshCycle, int slot, ShopEntry entry) {
        return rankLevel + ":" + refreshCycle + ":" + slot + ":" + entry.item();
    }

    /**
     * Each input is folded in with the multiply-by-31 pattern. Long overflow wraps silently, so
     * the seed stays deterministic, and a null id is replaced by the fixed id.
     */
    private static long shopSeed(String rank, long refreshCycle, long refreshNonce, UUID playerId) {
        UUID normalizedPlayerId = playerId == null ? new UUID(0L, 0L) : playerId;
        long seed = 0x6D2B79F5L;
        seed = seed * 31L + rank.hashCode();
        seed = seed * 31L + refreshCycle;
        seed = seed * 31L + refreshNonce;
        seed = seed * 31L + normalizedPlayerId.getMostSignificantBits();
        seed = seed * 31L + normalizedPlayerId.getLeastSignificantBits();
        return seed;
    }

    /**
     * LIMIT_REACHED is returned only when the cycle limit leaves no multiplier; every other
     * refusal is FAILED.
     */
    public enum BuyResult {
        SUCCESS,
        LIMIT_REACHED,
        FAILED
    }

/**
 * The compact constructor replaces nulls with empty values and stores resultPool as an immutable
 * copy.
 */
public record ShopEntry(ResourceLocation item, int cost, int count, int maxCount,
                            List<ResourceLocation> resultPool, String displayName,
                            String uniqueGroup, String magicTomePool, Optional<ResourceLocation> magicTomeSkill) {
        public ShopEntry {
            resultPool = resultPool == null ? List.of() : List.copyOf(resultPool);
            displayName = displayName == null ? "" : displayName;
            uniqueGroup = uniqueGroup == null ? "" : uniqueGroup;
            magicTomePool = magicTomePool == null ? "" : magicTomePool;
            magicTomeSkill = magicTomeSkill == null ? Optional.empty() : magicTomeSkill;
        }

        public ShopEntry(ResourceLocation item, int cost, int count, int maxCount) {
            this(item, cost, count, maxCount, List.of(), "", "", "", Optional.empty());
        }

        /**
         * Copies every field and replaces only the bound skill.
         */
        public ShopEntry withMagicTomeSkill(Optional<ResourceLocation> magicTomeSkill) {
            return new ShopEntry(item, cost, count, maxCount, resultPool, displayName, uniqueGroup, magicTomePool, magicTomeSkill);
        }

        private static final StreamCodec<io.netty.buffer.ByteBuf, List<ResourceLocation>> RESOURCE_LOCATION_LIST_STREAM_CODEC =
                ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list());
        private static final StreamCodec<io.netty.buffer.ByteBuf, Optional<ResourceLocation>> OPTIONAL_RESOURCE_LOCATION_STREAM_CODEC =
                ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC);

        /**
         * Fields must be written and read in the same order on both sides.
         */
        public static final StreamCodec<io.netty.buffer.ByteBuf, ShopEntry> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public ShopEntry decode(io.netty.buffer.ByteBuf buffer) {
                ResourceLocation item = ResourceLocation.STREAM_CODEC.decode(buffer);
                int cost = ByteBufCodecs.VAR_INT.decode(buffer);
                int count = ByteBufCodecs.VAR_INT.decode(buffer);
                int maxCount = ByteBufCodecs.VAR_INT.decode(buffer);
                List<ResourceLocation> resultPool = RESOURCE_LOCATION_LIST_STREAM_CODEC.decode(buffer);
                String displayName = ByteBufCodecs.STRING_UTF8.decode(buffer);
                String uniqueGroup = ByteBufCodecs.STRING_UTF8.decode(buffer);
                String magicTomePool = ByteBufCodecs.STRING_UTF8.decode(buffer);
                Optional<ResourceLocation> magicTomeSkill = OPTIONAL_RESOURCE_LOCATION_STREAM_CODEC.decode(buffer);
                return new ShopEntry(item, cost, count, maxCount, resultPool, displayName, uniqueGroup, magicTomePool, magicTomeSkill);
            }

            @Override
            public void encode(io.netty.buffer.ByteBuf buffer, ShopEntry entry) {
                ResourceLocation.STREAM_CODEC.encode(buffer, entry.item());
                ByteBufCodecs.VAR_INT.encode(buffer, entry.cost());
                ByteBufCodecs.VAR_INT.encode(buffer, entry.count());
                ByteBufCodecs.VAR_INT.encode(buffer, entry.maxCount());
                RESOURCE_LOCATION_LIST_STREAM_CODEC.encode(buffer, entry.resultPool());
                ByteBufCodecs.STRING_UTF8.encode(buffer, entry.displayName());
                ByteBufCodecs.STRING_UTF8.encode(buffer, entry.uniqueGroup());
                ByteBufCodecs.STRING_UTF8.encode(buffer, entry.magicTomePool());
                OPTIONAL_RESOURCE_LOCATION_STREAM_CODEC.encode(buffer, entry.magicTomeSkill());
            }
        };
    }

    /**
     * The range is inclusive, swapped bounds are tolerated and negative bounds clamp to 0. For
     * example, (60,100) gives 60 + nextInt(41), which is 60 to 100.
     */
    private record RewardRange(int min, int max) {
        private int roll(ServerPlayer player) {
            int low = Math.max(0, Math.min(min, max));
            int high = Math.max(low, Math.max(min, max));
            return low + player.getRandom().nextInt(high - low + 1);
        }
    }
}
