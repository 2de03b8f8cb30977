// Stand-in for Minecraft's Utf8String (not served by any registry): length-prefixed UTF-8 strings on a ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

/**
 * Every length check in this stub throws IllegalStateException, whereas Minecraft's Utf8String
 * throws Netty's DecoderException from read and EncoderException from write.
 */
public class Utf8String {
    public static String read(ByteBuf buffer, int maxLength) {
        int maxBytes = maxLength * 3;
        int length = VarInt.read(buffer);
        if (length > maxBytes) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (length > buffer.readableBytes()) throw new IllegalStateException("Not enough bytes in buffer, expected " + length + ", but got " + buffer.readableBytes());
        String s = buffer.toString(buffer.readerIndex(), length, StandardCharsets.UTF_8);
        buffer.readerIndex(buffer.readerIndex() + length);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
    public static void write(ByteBuf buffer, CharSequence string, int maxLength) {
        if (string.length() > maxLength) throw new IllegalStateException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        byte[] bytes = string.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        VarInt.write(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }
}
