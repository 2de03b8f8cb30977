// Stand-in for Minecraft's VarInt (not served by any registry): 7-bit variable-length int encoding on a ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class VarInt {
    public static int read(ByteBuf buffer) {
        int value = 0, i = 0;
        byte b;
        do {
            b = buffer.readByte();
            value |= (b & 127) << i++ * 7;
            // Minecraft's VarInt throws a plain RuntimeException here.
            if (i > 5) throw new IllegalStateException("VarInt too big");
        } while ((b & 128) == 128);
        return value;
    }
    public static ByteBuf write(ByteBuf buffer, int value) {
        while ((value & -128) != 0) { buffer.writeByte(value & 127 | 128); value >>>= 7; }
        buffer.writeByte(value);
        return buffer;
    }
}
