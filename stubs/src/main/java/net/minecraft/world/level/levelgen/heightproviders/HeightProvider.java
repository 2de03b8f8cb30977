// Stand-in for Minecraft's HeightProvider (not served by any registry): samples a y value for world generation.
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

public abstract class HeightProvider {
    private static final Codec<HeightProvider> DISPATCH = HeightProviderType.CODEC.dispatch(HeightProvider::getType, HeightProviderType::codec);
    public static final Codec<HeightProvider> CODEC = Codec.either(VerticalAnchor.CODEC, DISPATCH).xmap(
            either -> either.<HeightProvider>map(ConstantHeight::of, provider -> provider),
            provider -> provider instanceof ConstantHeight constant ? Either.<VerticalAnchor, HeightProvider>left(constant.getValue())
                    : Either.<VerticalAnchor, HeightProvider>right(provider));

    public abstract int sample(RandomSource random, WorldGenerationContext context);

    public abstract HeightProviderType<?> getType();
}
