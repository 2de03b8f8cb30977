// Stand-in for Minecraft's CreativeModeTab (not served by any registry): a titled tab that keeps the stacks it was given.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    /**
     * The display list starts empty and nothing here fills it, while vanilla rebuilds it from the
     * tab's display-items generator; the icon supplier is stored but never read.
     */
    CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator) { this.displayName = displayName; this.iconGenerator = iconGenerator; }

    public static Builder builder() { return new Builder(); }
    public Component getDisplayName() { return displayName; }
    public List<ItemStack> getDisplayItems() { return displayItems; }
    public boolean contains(ItemStack stack) { for (ItemStack s : displayItems) if (ItemStack.isSameItemSameComponents(s, stack)) return true; return false; }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;

        public Builder title(Component title) { displayName = title; return this; }
        public Builder icon(Supplier<ItemStack> icon) { iconGenerator = icon; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(displayName, iconGenerator); }
    }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);
        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void accept(ItemLike item, TabVisibility visibility) { accept(new ItemStack(item), visibility); }
        default void accept(ItemLike item) { accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
    }
}
