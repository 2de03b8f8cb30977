// Stand-in for Minecraft's ServerLevel (not served by any registry): the server world: ticking, saved data, placed structures and searches.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;
    private final StructureManager structureManager = new StructureManager();
    private ServerChunkCache chunkSource;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }

    @Override public ServerLevel getLevel() { return this; }

    @Override public long getSeed() { return seed; }

    @Override public GameRules getGameRules() { return server.getGameRules(); }

    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override @Nullable public MapItemSavedData getMapData(MapId id) {
        return server.overworld().getDataStorage().get(MapItemSavedData.factory(), id.key());
    }

    @Override public void setMapData(MapId id, MapItemSavedData data) {
        server.overworld().getDataStorage().set(id.key(), data);
        data.setDirty();
    }

    @Override public MapId getFreeMapId() {
        ServerLevel overworld = server.overworld();
        return overworld == this ? super.getFreeMapId() : overworld.getFreeMapId();
    }

    public ServerChunkCache getChunkSource() {
        if (chunkSource == null) chunkSource = new ServerChunkCache(this);
        return chunkSource;
    }

    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved() && e instanceof ServerPlayer p) list.add(p);
        return list;
    }

    @Nullable public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (!e.isRemoved() && e.getUUID().equals(uuid)) return e;
        return null;
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        if (entities.remove(player)) {
            player.remove(reason);
            player.onRemovedFromLevel();
        }
    }

    /**
     * hasTimeLeft is ignored, and only the time and entities advance. Minecraft's ServerLevel also
     * ticks weather, the chunk source and scheduled block ticks here.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        advanceTime();
        tickEntities();
    }

    @Override protected void tickEntity(Entity entity) {
        if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
        entity.tick();
        if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xOffset, double yOffset, double zOffset, double speed) {
        // Particles themselves are inert; the result is the number of players close enough (32 blocks) to be sent them.
        int sent = 0;
        for (ServerPlayer player : players()) if (player.distanceToSqr(x, y, z) < 1024.0) sent++;
        return sent;
    }

    // ---- structures ----
    public StructureStart placeStructure(ResourceKey<Structure> key, BoundingBox box) {
        return structureManager.addStart(key, box);
    }

    public StructureStart placeStructure(ResourceKey<Structure> key, BlockPos pos) { return placeStructure(key, new BoundingBox(pos)); }

    /**
     * skipKnownStructures is ignored, and only structures added through placeStructure can be
     * found. Minecraft also locates structures that the generator would place in chunks that are
     * not yet generated.
     */
    @Nullable public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        Set<ResourceLocation> ids = tag.members();
        ChunkPos origin = new ChunkPos(pos);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (StructureStart start : structureManager.allStarts()) {
            if (!ids.contains(start.getStructureKey().location())) continue;
            if (start.getChunkPos().getChessboardDistance(origin) > searchRadius) continue;
            BlockPos locate = start.getLocatePos();
            double dx = locate.getX() - pos.getX(), dz = locate.getZ() - pos.getZ();
            double d = dx * dx + dz * dz;
            if (d < bestDist) { bestDist = d; best = locate; }
        }
        return best;
    }

    /**
     * The level's own biomes are scanned ring by ring out to radius, and the nearest match in the
     * first ring that has one is returned. Minecraft instead asks the generator's biome source.
     */
    @Nullable public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> biomePredicate, BlockPos pos, int radius,
                                                                    int horizontalStep, int verticalStep) {
        int step = Math.max(1, horizontalStep), vstep = Math.max(1, verticalStep);
        for (int r = 0; r <= radius; r += step) {
            Pair<BlockPos, Holder<Biome>> best = null;
            double bestDist = Double.MAX_VALUE;
            for (int dx = -r; dx <= r; dx += step) {
                for (int dz = -r; dz <= r; dz += step) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int y = getMinBuildHeight(); y < getMaxBuildHeight(); y += vstep) {
                        BlockPos at = new BlockPos(pos.getX() + dx, y, pos.getZ() + dz);
                        Holder<Biome> biome = getBiome(at);
                        if (!biomePredicate.test(biome)) continue;
                        double dy = y - pos.getY();
                        double d = (double) dx * dx + dy * dy + (double) dz * dz;
                        if (d < bestDist) { bestDist = d; best = Pair.of(at, biome); }
                    }
                }
            }
            if (best != null) return best;
        }
        return null;
    }
}
