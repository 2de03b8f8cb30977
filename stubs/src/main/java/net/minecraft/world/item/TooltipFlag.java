// Stand-in for Minecraft's TooltipFlag (not served by any registry): normal or advanced tooltips.
package net.minecraft.world.item;

/**
 * Lacks Minecraft's isAdvanced.
 */
public interface TooltipFlag {
    Default NORMAL = new Default(false, false);
    Default ADVANCED = new Default(true, false);

    boolean isCreative();

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        public boolean isCreative() { return creative; }
    }
}
