// Stand-in for Minecraft's StructurePlacement (not served by any registry): where a structure set may start (frequency, salt, grid).
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;

public abstract class StructurePlacement {
    private static final Map<ResourceLocation, MapCodec<? extends StructurePlacement>> TYPES = Map.of(
            ResourceLocation.withDefaultNamespace("random_spread"), RandomSpreadStructurePlacement.CODEC);
    public static final Codec<StructurePlacement> CODEC = ResourceLocation.CODEC.dispatch(
            StructurePlacement::typeId,
            id -> {
                MapCodec<? extends StructurePlacement> codec = TYPES.get(id);
                if (codec == null) throw new IllegalArgumentException("Unknown structure placement type: " + id);
                return codec;
            });

    protected final FrequencyReductionMethod frequencyReductionMethod;
    protected final float frequency;
    protected final int salt;

    protected StructurePlacement(FrequencyReductionMethod frequencyReductionMethod, float frequency, int salt) {
        this.frequencyReductionMethod = frequencyReductionMethod;
        this.frequency = frequency;
        this.salt = salt;
    }

    protected abstract ResourceLocation typeId();

    public float frequency() { return frequency; }

    public int salt() { return salt; }

    public boolean applyAdditionalChunkRestrictions(int regionX, int regionZ, long levelSeed) {
        return !(frequency < 1.0F) || frequencyReductionMethod.shouldGenerate(levelSeed, salt, regionX, regionZ, frequency);
    }

    /**
     * Minecraft adds the placement's locate offset to this corner, but this stub has no offset to
     * add.
     */
    public BlockPos getLocatePos(ChunkPos chunkPos) { return new BlockPos(chunkPos.getMinBlockX(), 0, chunkPos.getMinBlockZ()); }

    public enum FrequencyReductionMethod implements StringRepresentable {
        DEFAULT, LEGACY_TYPE_1, LEGACY_TYPE_2, LEGACY_TYPE_3;

        public static final Codec<FrequencyReductionMethod> CODEC = StringRepresentable.fromEnum(FrequencyReductionMethod::values);

        public boolean shouldGenerate(long levelSeed, int salt, int regionX, int regionZ, float probability) {
            WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
            switch (this) {
                case LEGACY_TYPE_1 -> {
                    int x = regionX >> 4, z = regionZ >> 4;
                    random.setSeed((long) (x ^ z << 4) ^ levelSeed);
                    random.nextInt();
                    return random.nextInt((int) (1.0F / probability)) == 0;
                }
                case LEGACY_TYPE_2 -> random.setLargeFeatureWithSalt(levelSeed, regionX, regionZ, 10387320);
                // Minecraft's legacy_type_3 compares nextDouble() with the probability, while this
                // stub falls through to nextFloat(), so the two can disagree.
                case LEGACY_TYPE_3 -> random.setLargeFeatureSeed(levelSeed, regionX, regionZ);
                default -> random.setLargeFeatureWithSalt(levelSeed, regionX, regionZ, salt);
            }
            return random.nextFloat() < probability;
        }

        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

}
