/*
 * A jigsaw structure type that adds three things to the usual jigsaw settings: a floor on the
 * start height, an optional flatness check on the terrain, and an optional check that keeps it
 * away from chunks chosen by other random-spread structure sets. The codec decodes all settings
 * and then runs verifyRange in both directions. At generation, findGenerationPoint samples a start
 * height and clamps it to minY unless the start is projected to a heightmap. It then runs the
 * spacing check and the terrain check, and only after both pass hands off to
 * JigsawPlacement.addPieces. Each optional check is switched off by its zero-valued settings,
 * which are the defaults.
 */
package com.elnovan.world.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.elnovan.registry.GuildStructureTypes;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.pools.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

public class JigsawMinHeightStructure extends Structure {
   /**
    * Ranges are enforced when decoding: size 0–7, max_distance_from_center 1–256, and terrain
    * widths up to 512. A missing or unreadable minY falls back to 0, and a missing
    * terrain_check_step defaults to 8. The flatXmap runs verifyRange on both decode and encode, so
    * an out-of-range structure cannot be written either.
    */
   public static final MapCodec<JigsawMinHeightStructure> CODEC = RecordCodecBuilder.<JigsawMinHeightStructure>mapCodec(
           instance -> instance.group(
                           Structure.settingsCodec(instance),
                           StructureTemplatePool.CODEC
                                   .fieldOf("start_pool")
                                   .forGetter(structure -> structure.startPool),
                           ResourceLocation.CODEC
                                   .optionalFieldOf("start_jigsaw_name")
                                   .forGetter(structure -> structure.startJigsawName),
                           Codec.intRange(0, 7).fieldOf("size").forGetter(structure -> structure.maxDepth),
                           HeightProvider.CODEC.fieldOf("start_height").forGetter(structure -> structure.startHeight),
                           Codec.BOOL.fieldOf("use_expansion_hack").forGetter(structure -> structure.useExpansionHack),
                           Heightmap.Types.CODEC
                                   .optionalFieldOf("project_start_to_heightmap")
                                   .forGetter(structure -> structure.projectStartToHeightmap),
                           Codec.intRange(1, 256).fieldOf("max_distance_from_center").forGetter(structure -> structure.maxDistanceFromCenter),
                           Codec.INT.fieldOf("minY").orElse(0).forGetter(structure -> structure.minY),
                           Codec.intRange(0, 512).optionalFieldOf("terrain_check_width", 0).forGetter(structure -> structure.terrainCheckWidth),
                           Codec.intRange(0, 512).optionalFieldOf("terrain_check_depth", 0).forGetter(structure -> structure.terrainCheckDepth),
                           Codec.intRange(-256, 256).optionalFieldOf("terrain_check_offset_x", 0).forGetter(structure -> structure.terrainCheckOffsetX),
                           Codec.intRange(-256, 256).optionalFieldOf("terrain_check_offset_z", 0).forGetter(structure -> structure.terrainCheckOffsetZ),
                           Codec.intRange(1, 32).optionalFieldOf("terrain_check_step", 8).forGetter(structure -> structure.terrainCheckStep),
                           Codec.intRange(0, 128).optionalFieldOf("max_terrain_delta", 0).forGetter(structure -> structure.maxTerrainDelta),
                           Codec.intRange(0, 16).optionalFieldOf("avoid_other_structures_radius", 0).forGetter(structure -> structure.avoidOtherStructuresRadius)
                   )
                   .apply(instance, JigsawMinHeightStructure::new)
   ).flatXmap(verifyRange(), verifyRange());

    /**
     * A pool of starting structure elements
     */
    private final Holder<StructureTemplatePool> startPool;
    /**
     * The name of the starting jigsaw block. When this is defined, only the pieces that contain a jigsaw block with this name will serve as a starting piece.
     * When this is not defined, all pieces from the starting pool will be randomly considered.
     */
    private final Optional<ResourceLocation> startJigsawName;

    /**
     * Represents the maximum number of pieces that can be generated outward from the starting piece's center in any direction.
     */
    private final int maxDepth;
    /**
     * Sampled once per candidate chunk with the chunk's world-generation random.
     */
    private final HeightProvider startHeight;
    private final boolean useExpansionHack;
    /**
     * When present, JigsawPlacement projects the start onto this heightmap and the minY clamp is
     * skipped. The terrain check also uses it unless it is a world-surface type.
     */
    private final Optional<Heightmap.Types> projectStartToHeightmap;
    private final int maxDistanceFromCenter;
    /**
     * A lower bound on the sampled start height, applied only when no heightmap projection is set.
     */
    private final int minY;
    /**
     * X and Z extent, in blocks, of the area sampled for flatness. A value of 0 disables the
     * check.
     */
    private final int terrainCheckWidth;
    private final int terrainCheckDepth;
    /**
     * Shifts the sampled area's centre away from the chunk's minimum corner.
     */
    private final int terrainCheckOffsetX;
    private final int terrainCheckOffsetZ;
    /**
     * Spacing between sampled columns, 1–32. Larger steps sample fewer columns.
     */
    private final int terrainCheckStep;
    /**
     * The largest allowed spread between the lowest and highest sampled height. A value of 0
     * disables the check.
     */
    private final int maxTerrainDelta;
    /**
     * Radius in chunks around the candidate chunk. A value of 0 disables the spacing check.
     */
    private final int avoidOtherStructuresRadius;

    private static Function<JigsawMinHeightStructure, DataResult<JigsawMinHeightStructure>> verifyRange() {
        return structure -> {
            // Any terrain adaptation other than NONE reserves 12 extra blocks. For example, a
            // distance of 250 with BURY gives 262 and fails, while 244 gives exactly 256 and
            // passes.
            byte terrainPadding = switch (structure.terrainAdaptation()) {
                case NONE -> 0;
                case BURY, BEARD_THIN, BEARD_BOX,ENCAPSULATE -> 12;
            };
            return structure.maxDistanceFromCenter + terrainPadding > 256
                    ? DataResult.error(() -> "Structure size including terrain adaptation must not exceed 256")
                    : DataResult.success(structure);
        };
    }

    /**
     * Parameter order must match the codec's group order, because the codec builds instances
     * through this constructor reference.
     */
    public JigsawMinHeightStructure(
            Structure.StructureSettings pSettings,
            Holder<StructureTemplatePool> pStartPool,
            Optional<ResourceLocation> pStartJigsawName,
            int pMaxDepth,
            HeightProvider pStartHeight,
            boolean pUseExpansionHack,
            Optional<Heightmap.Types> pProjectStartToHeightmap,
            int pMaxDistanceFromCenter,
            int minY,
            int terrainCheckWidth,
            int terrainCheckDepth,
            int terrainCheckOffsetX,
            int terrainCheckOffsetZ,
            int terrainCheckStep,
            int maxTerrainDelta,
            int avoidOtherStructuresRadius
    ) {
        super(pSettings);
        this.startPool = pStartPool;
        this.startJigsawName = pStartJigsawName;
        this.maxDepth = pMaxDepth;
        this.startHeight = pStartHeight;
        this.useExpansionHack = pUseExpansionHack;
        this.projectStartToHeightmap = pProjectStartToHeightmap;
        this.maxDistanceFromCenter = pMaxDistanceFromCenter;
        this.minY = minY;
        this.terrainCheckWidth = terrainCheckWidth;
        this.terrainCheckDepth = terrainCheckDepth;
        this.terrainCheckOffsetX = terrainCheckOffsetX;
        this.terrainCheckOffsetZ = terrainCheckOffsetZ;
        this.terrainCheckStep = terrainCheckStep;
        this.maxTerrainDelta = maxTerrainDelta;
        this.avoidOtherStructuresRadius = avoidOtherStructuresRadius;
    }

    /**
     * Returns empty whenever a check fails or no pieces fit, which leaves this chunk without the
     * structure.
     */
    public Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext pContext) {
        ChunkPos chunkpos = pContext.chunkPos();
        WorldgenRandom worldgenrandom = pContext.random();
        int startY = this.startHeight
                .sample(
                        worldgenrandom,
                        new WorldGenerationContext(pContext.chunkGenerator(), pContext.heightAccessor())
                );
        if (this.projectStartToHeightmap.isEmpty()) {
            // For example, a sample of 40 with minY 64 starts at 64, while a sample of 80 stays at
            // 80.
            startY = Math.max(startY, this.minY);
        }
        // The start sits at the chunk's minimum X/Z corner, so the terrain-check offsets are
        // measured from that corner.
        BlockPos blockpos = new BlockPos(chunkpos.getMinBlockX(), startY, chunkpos.getMinBlockZ());
        // Both rejections happen before any pieces are assembled.
        if (isTooCloseToOtherRandomSpreadStructure(pContext)) {
            return Optional.empty();
        }
        if (!this.hasReasonableTerrain(pContext, blockpos)) {
            return Optional.empty();
        }

        // No pool aliases, zero dimension padding, and waterlogging applied to pieces that are
        // placed in liquid.
        return JigsawPlacement.addPieces(
                pContext,
                this.startPool,
                this.startJigsawName,
                this.maxDepth,
                blockpos,
                this.useExpansionHack,
                this.projectStartToHeightmap,
                this.maxDistanceFromCenter,
                PoolAliasLookup.EMPTY,
                DimensionPadding.ZERO,
                LiquidSettings.APPLY_WATERLOGGING
        );
    }

    @Override
    public StructureType<?> type() {
        return GuildStructureTypes.JIGSAW_MIN_HEIGHT.get();
    }

    private boolean hasReasonableTerrain(Structure.GenerationContext pContext, BlockPos pPos) {
        // If any one of width, depth or delta is zero, the check is skipped, so the all-default
        // configuration accepts any terrain.
        if (this.terrainCheckWidth <= 0 || this.terrainCheckDepth <= 0 || this.maxTerrainDelta <= 0) {
            return true;
        }

        int centerX = pPos.getX() + this.terrainCheckOffsetX;
        int centerZ = pPos.getZ() + this.terrainCheckOffsetZ;
        // Integer halving makes an even size one column wider: width 8 gives centerX-4..centerX+4,
        // the same nine-block span as width 9.
        int minX = centerX - this.terrainCheckWidth / 2;
        int maxX = centerX + this.terrainCheckWidth / 2;
        int minZ = centerZ - this.terrainCheckDepth / 2;
        int maxZ = centerZ + this.terrainCheckDepth / 2;
        // World-surface types and an empty projection both fall back to OCEAN_FLOOR_WG, which
        // counts only motion-blocking blocks, so water above the ground does not raise a sample.
        Heightmap.Types heightmap = this.projectStartToHeightmap
                .filter(type -> type != Heightmap.Types.WORLD_SURFACE_WG && type != Heightmap.Types.WORLD_SURFACE)
                .orElse(Heightmap.Types.OCEAN_FLOOR_WG);
        // The heights start at opposite extremes so that the first sample sets both.
        int minHeight = Integer.MAX_VALUE;
        int maxHeight = Integer.MIN_VALUE;

        // Columns step from the minimum edge and stop at or before the maximum. Width 16 with step
        // 8 samples c-8, c and c+8 on each axis (9 columns). With step 5 it samples c-8, c-3, c+2
        // and c+7, so the far edge c+8 is never read.
        for (int x = minX; x <= maxX; x += this.terrainCheckStep) {
            for (int z = minZ; z <= maxZ; z += this.terrainCheckStep) {
                int height = pContext.chunkGenerator().getFirstOccupiedHeight(x, z, heightmap, pContext.heightAccessor(), pContext.randomState());
                minHeight = Math.min(minHeight, height);
                maxHeight = Math.max(maxHeight, height);
                // Stops at the first sample that pushes the spread past the limit. With a limit of
                // 6, heights 70 and 77 (spread 7) reject, while 70 and 76 pass.
                if (maxHeight - minHeight > this.maxTerrainDelta) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True if any other random-spread structure set would pick a chunk within the radius, inside a
     * square of (2r+1)² chunks per set. Radius 2, for example, checks 25 chunks for each set.
     */
    private boolean isTooCloseToOtherRandomSpreadStructure(Structure.GenerationContext pContext) {
        if (this.avoidOtherStructuresRadius <= 0) {
            return false;
        }

        // Throws if the registry access has no structure-set registry.
        Registry<StructureSet> registry = pContext.registryAccess().registryOrThrow(Registries.STRUCTURE_SET);
        int chunkX = pContext.chunkPos().x;
        int chunkZ = pContext.chunkPos().z;

        for (Map.Entry<ResourceKey<StructureSet>, StructureSet> setEntry : registry.entrySet()) {
            StructureSet structureSet = setEntry.getValue();
            // Sets that include this structure, matched by identity, are skipped, so its own
            // spacing is left to its own placement.
            if (structureSet.structures().stream().anyMatch(entry -> entry.structure().value() == this)) {
                continue;
            }
            StructurePlacement placement = structureSet.placement();
            // Sets using any other placement kind are ignored.
            if (!(placement instanceof RandomSpreadStructurePlacement randomSpreadStructurePlacement)) {
                continue;
            }
            for (int x = chunkX - this.avoidOtherStructuresRadius; x <= chunkX + this.avoidOtherStructuresRadius; x++) {
                for (int z = chunkZ - this.avoidOtherStructuresRadius; z <= chunkZ + this.avoidOtherStructuresRadius; z++) {
                    ChunkPos potentialStructureChunk = randomSpreadStructurePlacement.getPotentialStructureChunk(pContext.seed(), x, z);
                    // A chunk counts only if it is exactly the set's candidate chunk for its
                    // region and also passes that placement's additional chunk restrictions for
                    // this seed.
                    if (potentialStructureChunk.x == x && potentialStructureChunk.z == z &&
                            placement.applyAdditionalChunkRestrictions(x, z, pContext.seed())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
