// Stand-in for Minecraft's LiquidBlock (not served by any registry): the block form of a fluid source.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    protected final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    @Override protected MapCodec<? extends LiquidBlock> codec() { return MapCodec.unit(() -> this); }

    /**
     * Always the source fluid; Minecraft follows the LEVEL property.
     */
    @Override protected FluidState getFluidState(BlockState state) { return fluid.getSource(false); }

    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }
}
