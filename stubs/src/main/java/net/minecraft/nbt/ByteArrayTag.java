// Stand-in for Minecraft's ByteArrayTag (not served by any registry): an array of byte as one NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * This stub's toString omits Minecraft's B suffix on each element: it prints [B;1,2] where
 * Minecraft prints [B;1B,2B].
 */
public class ByteArrayTag extends CollectionTag<ByteTag> {
    private byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }
    public byte getId() { return TAG_BYTE_ARRAY; }
    public byte getElementType() { return TAG_BYTE; }
    public int size() { return data.length; }
    public ByteTag get(int i) { return ByteTag.valueOf(data[i]); }
    public ByteTag set(int i, ByteTag tag) { byte old = data[i]; data[i] = tag.getAsByte(); return ByteTag.valueOf(old); }
    public ByteArrayTag copy() { return new ByteArrayTag(data.clone()); }
    public void write(DataOutput output) throws IOException { output.writeInt(data.length); for (byte v : data) output.writeByte(v); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    @Override public String toString() { StringBuilder sb = new StringBuilder("[B;"); for (int i = 0; i < data.length; i++) sb.append(i > 0 ? "," : "").append(data[i]); return sb.append(']').toString(); }
}
