// Stand-in for Minecraft's BlockStateProperties (not served by any registry): the shared block-state properties.
package net.minecraft.world.level.block.state.properties;

/**
 * Only three of Minecraft's properties.
 */
public class BlockStateProperties {
    public static final BooleanProperty WATERLOGGED = BooleanProperty.create("waterlogged");
    public static final BooleanProperty SNOWY = BooleanProperty.create("snowy");
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);
}
