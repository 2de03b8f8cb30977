// Stand-in for Minecraft's FlowingFluid (not served by any registry): a fluid with source and flowing states (flow itself is inert).
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    private final Supplier<Block> legacyBlock;
    private final FluidState flowing = new FluidState(this, false);

    protected FlowingFluid(Supplier<Block> legacyBlock) { this.legacyBlock = legacyBlock; }

    /**
     * Ignores falling; vanilla sets the falling state.
     */
    public FluidState getSource(boolean falling) { return defaultFluidState(); }

    @Override protected BlockState createLegacyBlock(FluidState state) { return legacyBlock.get().defaultBlockState(); }
}
