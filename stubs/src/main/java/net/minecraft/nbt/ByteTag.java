// Stand-in for Minecraft's ByteTag (not served by any registry): a byte NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);
    public static ByteTag valueOf(boolean value) { return value ? ONE : ZERO; }
    private final byte data;

    ByteTag(byte data) { this.data = data; }
    /**
     * This stub makes a new tag on every call, while Minecraft returns one cached instance per
     * byte value.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }
    public byte getId() { return TAG_BYTE; }
    public ByteTag copy() { return this; }
    public Number getAsNumber() { return data; }
    public void write(DataOutput output) throws IOException { output.writeByte(data); }
    @Override public String toString() { return data + "b"; }
}
