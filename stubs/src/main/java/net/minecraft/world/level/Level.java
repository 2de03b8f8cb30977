// Stand-in for Minecraft's Level (not served by any registry): a world holding entities, a block map, block entities, biomes, time and rules.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Long, ResourceKey<Biome>> biomes = new HashMap<>();
    private final ResourceKey<Biome> defaultBiome = Biomes.PLAINS;
    private long gameTime;
    private long dayTime;
    private Difficulty difficulty = Difficulty.NORMAL;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override public boolean isClientSide() { return isClientSide; }

    @Override public RandomSource getRandom() { return random; }

    @Override @Nullable public MinecraftServer getServer() { return null; }

    public abstract GameRules getGameRules();

    public abstract RegistryAccess registryAccess();

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    // ---- time ----
    @Override public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    protected void advanceTime() {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
    }

    /**
     * Minecraft judges day from sky darkness and gives no day in fixed-time dimensions. Here the
     * first 12000 ticks of each 24000 count as day, so a day time of 30000 wraps to 6000, which is
     * day.
     */
    public boolean isDay() { return Math.floorMod(dayTime, 24000L) < 12000L; }

    public boolean isNight() { return !isDay(); }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Inhabited time is fixed at 0, moon brightness is 1 at night and 0 by day, and difficulty
        // stays NORMAL. Minecraft reads the chunk's inhabited time and the moon phase.
        return new DifficultyInstance(difficulty, dayTime, 0L, isNight() ? 1.0F : 0.0F);
    }

    // ---- entities ----
    public boolean addFreshEntity(Entity entity) {
        // Duplicates are found only by identity, while Minecraft's server level also refuses an
        // entity whose UUID is already present.
        if (entity.isRemoved() || entities.contains(entity)) return false;
        if (entity.level() != this) entity.setLevel(this);
        EntityJoinLevelEvent event = new EntityJoinLevelEvent(entity, this);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        entities.add(entity);
        entity.onAddedToLevel();
        return true;
    }

    @Nullable public Entity getEntity(int id) {
        for (Entity e : entities) if (!e.isRemoved() && e.getId() == id) return e;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved() && e instanceof Player p) list.add(p);
        return list;
    }

    @Nullable public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    @Nullable public Player getNearestPlayer(double x, double y, double z, double distance, @Nullable Predicate<Entity> predicate) {
        Player best = null;
        double bestDist = -1.0;
        for (Player p : players()) {
            if (predicate != null && !predicate.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && (bestDist < 0.0 || d < bestDist)) { best = p; bestDist = d; }
        }
        return best;
    }

    @Nullable public Player getNearestPlayer(Entity entity, double distance) {
        // The entity itself is skipped here, while Minecraft filters out only spectators, so a
        // player can find itself.
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, p -> p != entity && !p.isSpectator());
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(e)) list.add(e);
        }
        return list;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area) { return getEntities(except, area, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(area)) {
                T t = type.cast(e);
                if (filter.test(t)) list.add(t);
            }
        }
        return list;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return getEntitiesOfClass(type, area, e -> true); }

    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) tickEntity(e);
        }
        removeRemovedEntities();
        tickBlockEntities();
    }

    protected void tickEntity(Entity entity) { entity.tick(); }

    protected void removeRemovedEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) {
                entities.remove(e);
                e.onRemovedFromLevel();
            }
        }
    }

    // ---- blocks ----
    private static BlockPos key(BlockPos pos) { return new BlockPos(pos.getX(), pos.getY(), pos.getZ()); }

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /**
     * The flags are ignored, so no neighbour, shape or client updates happen, unlike Minecraft,
     * where the flags control those.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        BlockPos at = key(pos);
        BlockState old = getBlockState(at);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(at); else blocks.put(at, state);
        BlockEntity oldEntity = blockEntities.get(at);
        if (oldEntity != null && (old.getBlock() != state.getBlock() || !(state.getBlock() instanceof EntityBlock))) {
            blockEntities.remove(at);
            oldEntity.setRemoved();
        }
        old.onRemove(this, at, state, false);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(at);
            if (be == null) {
                be = entityBlock.newBlockEntity(at, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        state.onPlace(this, at, old, false);
        return true;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos at = key(blockEntity.getBlockPos());
        if (!(getBlockState(at).getBlock() instanceof EntityBlock)) return;
        BlockEntity old = blockEntities.put(at, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
    }

    protected void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock entityBlock) tickBlockEntity(entityBlock, state, be.getType(), be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, BlockEntityType<T> type, BlockEntity be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, type);
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, (T) be);
    }

    // ---- heights ----
    @Override public int getMinBuildHeight() { return -64; }

    @Override public int getHeight() { return 384; }

    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return getMinBuildHeight();
    }

    // ---- biomes ----
    private static long quart(BlockPos pos) {
        long qx = pos.getX() >> 2, qy = pos.getY() >> 2, qz = pos.getZ() >> 2;
        return (qx & 0x3FFFFFL) << 42 | (qz & 0x3FFFFFL) << 20 | (qy & 0xFFFFFL);
    }

    public void setBiome(BlockPos pos, ResourceKey<Biome> biome) { biomes.put(quart(pos), biome); }

    public void setBiome(BoundingBox box, ResourceKey<Biome> biome) {
        for (int x = box.minX() >> 2; x <= box.maxX() >> 2; x++)
            for (int y = box.minY() >> 2; y <= box.maxY() >> 2; y++)
                for (int z = box.minZ() >> 2; z <= box.maxZ() >> 2; z++) setBiome(new BlockPos(x << 2, y << 2, z << 2), biome);
    }

    public ResourceKey<Biome> getBiomeKey(BlockPos pos) { return biomes.getOrDefault(quart(pos), defaultBiome); }

    @Override public Holder<Biome> getBiome(BlockPos pos) {
        Registry<Biome> registry = registryAccess().registryOrThrow(Registries.BIOME);
        return registry.getHolderOrThrow(getBiomeKey(pos));
    }

    // ---- spawn ----
    // The surface at 0,0 (y 64 over an empty column).
    public BlockPos getSharedSpawnPos() {
        // Minecraft reads the spawn from the level data, while here it is always derived from
        // column 0,0.
        int y = getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0);
        return new BlockPos(0, y <= getMinBuildHeight() ? 64 : y, 0);
    }

    // ---- maps ----
    private final Map<MapId, MapItemSavedData> maps = new HashMap<>();
    private int nextMapId;

    @Nullable public MapItemSavedData getMapData(MapId id) { return maps.get(id); }

    public void setMapData(MapId id, MapItemSavedData data) { maps.put(id, data); }

    /**
     * Ids count up from 0 separately for each Level and are not saved, while Minecraft draws them
     * from the overworld's map index, which all dimensions share.
     */
    public MapId getFreeMapId() { return new MapId(nextMapId++); }

    @Override public void close() { }
}
