// Stand-in for Minecraft's UniformHeight (not served by any registry): a uniformly random y between two anchors.
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

public class UniformHeight extends HeightProvider {
    public static final MapCodec<UniformHeight> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            VerticalAnchor.CODEC.fieldOf("min_inclusive").forGetter(p -> p.minInclusive),
            VerticalAnchor.CODEC.fieldOf("max_inclusive").forGetter(p -> p.maxInclusive)
    ).apply(instance, UniformHeight::new));

    private final VerticalAnchor minInclusive;
    private final VerticalAnchor maxInclusive;

    private UniformHeight(VerticalAnchor minInclusive, VerticalAnchor maxInclusive) {
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
    }

    public static UniformHeight of(VerticalAnchor minInclusive, VerticalAnchor maxInclusive) { return new UniformHeight(minInclusive, maxInclusive); }

    @Override public int sample(RandomSource random, WorldGenerationContext context) {
        int min = minInclusive.resolveY(context);
        int max = maxInclusive.resolveY(context);
        // An empty range quietly gives min here; Minecraft gives min too but logs a warning first.
        return min > max ? min : min + random.nextInt(max - min + 1);
    }

    @Override public HeightProviderType<?> getType() { return HeightProviderType.UNIFORM; }
}
