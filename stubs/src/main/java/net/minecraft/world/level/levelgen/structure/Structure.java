// Stand-in for Minecraft's Structure (not served by any registry): a structure kind's settings, codec and start-point search.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.RegistryOps;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    public static final Codec<StructureType<?>> TYPE_CODEC = ResourceLocation.CODEC.comapFlatMap(
            id -> {
                StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.get(id);
                return type == null ? DataResult.error(() -> "Unknown structure type: " + id) : DataResult.success(type);
            },
            type -> BuiltInRegistries.STRUCTURE_TYPE.getKey(type));
    public static final Codec<Structure> DIRECT_CODEC = TYPE_CODEC.dispatch(Structure::type, StructureType::codec);
    // A structure named by id, resolved through the registry lookup carried by RegistryOps (as data packs decode it).
    public static final Codec<Holder<Structure>> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encode(Holder<Structure> input, DynamicOps<T> ops, T prefix) {
            return input.unwrapKey().<DataResult<T>>map(key -> ResourceLocation.CODEC.encode(key.location(), ops, prefix))
                    .orElseGet(() -> DIRECT_CODEC.encode(input.value(), ops, prefix));
        }

        // Only an id is read here, and only through RegistryOps; Minecraft's registry file codec
        // also accepts an inline structure object, and with non-registry ops decodes that inline
        // object into a direct holder.
        @Override public <T> DataResult<Pair<Holder<Structure>, T>> decode(DynamicOps<T> ops, T input) {
            return ResourceLocation.CODEC.decode(ops, input).flatMap(pair -> {
                if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "Can't resolve structure " + pair.getFirst() + " without registries");
                ResourceKey<Structure> key = ResourceKey.create(Registries.STRUCTURE, pair.getFirst());
                return registryOps.<Structure>lookup(Registries.STRUCTURE).flatMap(lookup -> lookup.get(key))
                        .<DataResult<Pair<Holder<Structure>, T>>>map(holder -> DataResult.success(Pair.<Holder<Structure>, T>of(holder, pair.getSecond())))
                        .orElseGet(() -> DataResult.error(() -> "Missing structure " + key.location()));
            });
        }
    };

    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(s -> s.settings);
    }

    public StructureSettings settings() { return settings; }

    public List<String> biomes() { return settings.biomes(); }

    public GenerationStep.Decoration step() { return settings.step(); }

    public TerrainAdjustment terrainAdaptation() { return settings.terrainAdaptation(); }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /**
     * Biomes stay plain strings here, one #tag string or a list, never looked up; Minecraft
     * resolves them against the biome registry and also reads spawn_overrides, which this codec
     * ignores.
     */
    public record StructureSettings(List<String> biomes, GenerationStep.Decoration step, TerrainAdjustment terrainAdaptation) {
        private static final Codec<List<String>> BIOMES_CODEC = Codec.either(Codec.STRING, Codec.STRING.listOf()).xmap(
                either -> either.map(List::of, list -> list),
                list -> list.size() == 1 && list.get(0).startsWith("#") ? Either.left(list.get(0)) : Either.right(list));
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                BIOMES_CODEC.fieldOf("biomes").forGetter(StructureSettings::biomes),
                GenerationStep.Decoration.CODEC.optionalFieldOf("step", GenerationStep.Decoration.SURFACE_STRUCTURES).forGetter(StructureSettings::step),
                TerrainAdjustment.CODEC.optionalFieldOf("terrain_adaptation", TerrainAdjustment.NONE).forGetter(StructureSettings::terrainAdaptation)
        ).apply(instance, StructureSettings::new));
    }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
                                    RandomState randomState, StructureTemplateManager structureTemplateManager, WorldgenRandom random,
                                    long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        public GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource, RandomState randomState,
                                 StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor,
                                 Predicate<Holder<Biome>> validBiome) {
            this(registryAccess, chunkGenerator, biomeSource, randomState, structureTemplateManager, makeRandom(seed, chunkPos), seed, chunkPos, heightAccessor, validBiome);
        }

        private static WorldgenRandom makeRandom(long seed, ChunkPos chunkPos) {
            WorldgenRandom random = new WorldgenRandom(new net.minecraft.world.level.levelgen.LegacyRandomSource(0L));
            random.setLargeFeatureSeed(seed, chunkPos.x, chunkPos.z);
            return random;
        }
    }

    /**
     * Holds only a position here; Minecraft's generation stub also carries the piece generator.
     */
    public record GenerationStub(BlockPos position) {
    }
}
