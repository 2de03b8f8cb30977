// Stand-in for Minecraft's ConstantHeight (not served by any registry): always the same anchored y.
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.serialization.MapCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

public class ConstantHeight extends HeightProvider {
    public static final ConstantHeight ZERO = new ConstantHeight(VerticalAnchor.absolute(0));
    public static final MapCodec<ConstantHeight> CODEC = VerticalAnchor.CODEC.fieldOf("value").xmap(ConstantHeight::of, ConstantHeight::getValue);

    private final VerticalAnchor value;

    private ConstantHeight(VerticalAnchor value) { this.value = value; }

    public static ConstantHeight of(VerticalAnchor value) { return new ConstantHeight(value); }

    public VerticalAnchor getValue() { return value; }

    @Override public int sample(RandomSource random, WorldGenerationContext context) { return value.resolveY(context); }

    @Override public HeightProviderType<?> getType() { return HeightProviderType.CONSTANT; }
}
