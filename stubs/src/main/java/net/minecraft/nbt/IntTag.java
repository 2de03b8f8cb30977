// Stand-in for Minecraft's IntTag (not served by any registry): a int NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    IntTag(int data) { this.data = data; }
    /**
     * Allocates; Minecraft caches small values.
     */
    public static IntTag valueOf(int data) { return new IntTag(data); }
    public byte getId() { return TAG_INT; }
    public IntTag copy() { return this; }
    public Number getAsNumber() { return data; }
    public void write(DataOutput output) throws IOException { output.writeInt(data); }
    @Override public String toString() { return data + ""; }
}
