// Stand-in for Minecraft's VarLong (not served by any registry): 7-bit variable-length long encoding on a ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class VarLong {
    public static long read(ByteBuf buffer) {
        long value = 0L;
        int i = 0;
        byte b;
        do {
            b = buffer.readByte();
            value |= (long) (b & 127) << i++ * 7;
            // Minecraft's VarLong throws a plain RuntimeException here.
            if (i > 10) throw new IllegalStateException("VarLong too big");
        } while ((b & 128) == 128);
        return value;
    }
    public static ByteBuf write(ByteBuf buffer, long value) {
        while ((value & -128L) != 0L) { buffer.writeByte((int) (value & 127L) | 128); value >>>= 7; }
        buffer.writeByte((int) value);
        return buffer;
    }
}
