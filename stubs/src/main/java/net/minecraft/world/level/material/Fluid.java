// Stand-in for Minecraft's Fluid (not served by any registry): a fluid type with its default state.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this, true);

    public final FluidState defaultFluidState() { return defaultState; }

    protected abstract BlockState createLegacyBlock(FluidState state);
}
