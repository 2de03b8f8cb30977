// Stand-in for Minecraft's VerticalAnchor (not served by any registry): a y value absolute or relative to the bottom/top of the world.
package net.minecraft.world.level.levelgen;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;

public interface VerticalAnchor {
    /**
     * Codec.either takes the first branch that decodes, so an object holding both absolute and
     * above_bottom reads as absolute here; Minecraft uses Codec.xor and rejects such input.
     */
    Codec<VerticalAnchor> CODEC = Codec.either(
            Codec.INT.fieldOf("absolute").codec(),
            Codec.either(Codec.INT.fieldOf("above_bottom").codec(), Codec.INT.fieldOf("below_top").codec()))
        .xmap(VerticalAnchor::fromEither, VerticalAnchor::toEither);
    VerticalAnchor BOTTOM = aboveBottom(0);
    VerticalAnchor TOP = belowTop(0);

    static VerticalAnchor absolute(int y) { return new Absolute(y); }

    static VerticalAnchor aboveBottom(int offset) { return new AboveBottom(offset); }

    static VerticalAnchor belowTop(int offset) { return new BelowTop(offset); }

    static VerticalAnchor bottom() { return BOTTOM; }

    static VerticalAnchor top() { return TOP; }

    int resolveY(WorldGenerationContext context);

    private static VerticalAnchor fromEither(Either<Integer, Either<Integer, Integer>> either) {
        return either.<VerticalAnchor>map(VerticalAnchor::absolute, inner -> inner.<VerticalAnchor>map(VerticalAnchor::aboveBottom, VerticalAnchor::belowTop));
    }

    private static Either<Integer, Either<Integer, Integer>> toEither(VerticalAnchor anchor) {
        if (anchor instanceof Absolute a) return Either.left(a.y());
        if (anchor instanceof AboveBottom b) return Either.right(Either.left(b.offset()));
        return Either.right(Either.right(((BelowTop) anchor).offset()));
    }

    record Absolute(int y) implements VerticalAnchor {
        public int resolveY(WorldGenerationContext context) { return y; }
    }

    record AboveBottom(int offset) implements VerticalAnchor {
        public int resolveY(WorldGenerationContext context) { return context.getMinGenY() + offset; }
    }

    record BelowTop(int offset) implements VerticalAnchor {
        public int resolveY(WorldGenerationContext context) { return context.getGenDepth() - 1 + context.getMinGenY() - offset; }
    }
}
