// Stand-in for Minecraft's Fluids (not served by any registry): the vanilla fluids.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Fluids {
    public static final Fluid EMPTY = new Fluid() {
        @Override protected BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }
    };
    public static final FlowingFluid WATER = new FlowingFluid(() -> Blocks.WATER);
    public static final FlowingFluid LAVA = new FlowingFluid(() -> Blocks.LAVA);
}
