// Stand-in for Minecraft's FloatTag (not served by any registry): a float NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;

    FloatTag(float data) { this.data = data; }
    public static FloatTag valueOf(float data) { return new FloatTag(data); }
    public byte getId() { return TAG_FLOAT; }
    public FloatTag copy() { return this; }
    public Number getAsNumber() { return data; }
    public void write(DataOutput output) throws IOException { output.writeFloat(data); }
    @Override public String toString() { return data + "f"; }
}
