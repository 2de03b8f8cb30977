// Stand-in for Minecraft's FluidState (not served by any registry): a fluid in a block space (empty, source or flowing).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) { this.type = type; this.source = source; }

    public Fluid getType() { return type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    public boolean is(Fluid fluid) { return type == fluid; }

    public BlockState createLegacyBlock() { return type.createLegacyBlock(this); }

    @Override public String toString() { return isEmpty() ? "empty" : (source ? "source" : "flowing") + ":" + type; }
}
