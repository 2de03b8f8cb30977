// Stand-in for Minecraft's ComplexItem (not served by any registry): an item with server-side state (maps).
package net.minecraft.world.item;

public class ComplexItem extends Item {
    public ComplexItem(Properties properties) { super(properties); }
}
