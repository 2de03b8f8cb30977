// Stand-in for Minecraft's IntArrayTag (not served by any registry): an array of int as one NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * add and remove are not overridden here, so AbstractList throws UnsupportedOperationException,
 * while Minecraft's IntArrayTag resizes the array.
 */
public class IntArrayTag extends CollectionTag<IntTag> {
    private int[] data;

    public IntArrayTag(int[] data) { this.data = data; }
    public byte getId() { return TAG_INT_ARRAY; }
    public byte getElementType() { return TAG_INT; }
    public int[] getAsIntArray() { return data; }
    public int size() { return data.length; }
    public IntTag get(int i) { return IntTag.valueOf(data[i]); }
    public IntTag set(int i, IntTag tag) { int old = data[i]; data[i] = tag.getAsInt(); return IntTag.valueOf(old); }
    public IntArrayTag copy() { return new IntArrayTag(data.clone()); }
    public void write(DataOutput output) throws IOException { output.writeInt(data.length); for (int v : data) output.writeInt(v); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    @Override public String toString() { StringBuilder sb = new StringBuilder("[I;"); for (int i = 0; i < data.length; i++) sb.append(i > 0 ? "," : "").append(data[i]); return sb.append(']').toString(); }
}
