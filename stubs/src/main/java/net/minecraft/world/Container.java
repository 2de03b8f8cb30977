// Stand-in for Minecraft's Container (not served by any registry): slots of item stacks.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();
    boolean isEmpty();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack stack);
    void setChanged();
    void clearContent();
    default int getMaxStackSize() { return 99; }
}
