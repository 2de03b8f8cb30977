// Stand-in for Minecraft's LongTag (not served by any registry): a long NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    LongTag(long data) { this.data = data; }
    /**
     * Always allocates; Minecraft caches small values.
     */
    public static LongTag valueOf(long data) { return new LongTag(data); }
    public byte getId() { return TAG_LONG; }
    public LongTag copy() { return this; }
    public Number getAsNumber() { return data; }
    public void write(DataOutput output) throws IOException { output.writeLong(data); }
    @Override public String toString() { return data + "L"; }
}
