// Stand-in for Minecraft's SimpleContainer (not served by any registry): a fixed list of item stacks.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    private final List<ItemStack> items;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = new ArrayList<>();
        for (int i = 0; i < size; i++) items.add(ItemStack.EMPTY);
    }

    public int getContainerSize() { return size; }
    public boolean isEmpty() { for (ItemStack s : items) if (!s.isEmpty()) return false; return true; }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < size ? items.get(slot) : ItemStack.EMPTY; }

    public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < size) { items.set(slot, stack); setChanged(); } }

    /**
     * setChanged does nothing in this stub, whereas Minecraft's SimpleContainer notifies its
     * listeners.
     */
    public void setChanged() { }
    public void clearContent() { for (int i = 0; i < size; i++) items.set(i, ItemStack.EMPTY); setChanged(); }
}
