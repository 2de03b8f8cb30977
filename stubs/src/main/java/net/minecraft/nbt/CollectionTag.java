// Stand-in for Minecraft's CollectionTag (not served by any registry): base of the list and array NBT values.
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    public abstract byte getElementType();
}
