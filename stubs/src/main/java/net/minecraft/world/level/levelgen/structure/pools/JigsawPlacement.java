// Stand-in for Minecraft's JigsawPlacement (not served by any registry): places a jigsaw start; here the start stub at the given (or projected) position.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

public class JigsawPlacement {
    public static Optional<Structure.GenerationStub> addPieces(Structure.GenerationContext context, Holder<StructureTemplatePool> startPool,
            Optional<ResourceLocation> startJigsawName, int maxDepth, BlockPos pos, boolean useExpansionHack,
            Optional<Heightmap.Types> projectStartToHeightmap, int maxDistanceFromCenter, PoolAliasLookup aliasLookup,
            DimensionPadding dimensionPadding, LiquidSettings liquidSettings) {
        // No pool piece is chosen or built here; only the start position is worked out.
        int y = pos.getY();
        if (projectStartToHeightmap.isPresent()) {
            y += context.chunkGenerator().getFirstFreeHeight(pos.getX(), pos.getZ(), projectStartToHeightmap.get(),
                    context.heightAccessor(), context.randomState());
        }
        int min = context.heightAccessor().getMinBuildHeight() + dimensionPadding.bottom();
        int max = context.heightAccessor().getMaxBuildHeight() - 1 - dimensionPadding.top();
        // Minecraft tests the start piece's box against these limits, but this stub tests only y.
        if (y < min || y > max) return Optional.empty();
        return Optional.of(new Structure.GenerationStub(new BlockPos(pos.getX(), y, pos.getZ())));
    }
}
