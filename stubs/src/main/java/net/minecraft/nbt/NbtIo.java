// Stand-in for Minecraft's NbtIo (not served by any registry): binary NBT reading and writing (plain and gzip).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NbtIo {
    public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) tag.write(output);
    }
    public static Tag readAnyTag(DataInput input, NbtAccounter accounter) throws IOException {
        byte type = input.readByte();
        return type == Tag.TAG_END ? EndTag.INSTANCE : readPayload(type, input, accounter, 0);
    }
    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(Tag.TAG_COMPOUND);
        output.writeUTF("");
        tag.write(output);
    }
    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        byte type = input.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        input.readUTF();
        return (CompoundTag) readPayload(type, input, accounter, 0);
    }

    static Tag readPayload(byte type, DataInput in, NbtAccounter acc, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        // This stub charges a flat 8 bytes per tag plus the payload size. Minecraft charges larger
        // amounts that differ by type, plus extra for list and compound entries and keys, so here
        // a quota runs out later.
        acc.accountBytes(8);
        switch (type) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: { String s = in.readUTF(); acc.accountBytes(2L * s.length()); return StringTag.valueOf(s); }
            case Tag.TAG_BYTE_ARRAY: { int n = in.readInt(); acc.accountBytes(n); byte[] d = new byte[n]; in.readFully(d); return new ByteArrayTag(d); }
            case Tag.TAG_INT_ARRAY: { int n = in.readInt(); acc.accountBytes(4L * n); int[] d = new int[n]; for (int i = 0; i < n; i++) d[i] = in.readInt(); return new IntArrayTag(d); }
            case Tag.TAG_LONG_ARRAY: { int n = in.readInt(); acc.accountBytes(8L * n); long[] d = new long[n]; for (int i = 0; i < n; i++) d[i] = in.readLong(); return new LongArrayTag(d); }
            case Tag.TAG_LIST: {
                byte et = in.readByte();
                int n = in.readInt();
                if (et == Tag.TAG_END && n > 0) throw new IOException("Missing type on ListTag");
                List<Tag> list = new ArrayList<>(Math.min(n, 512));
                for (int i = 0; i < n; i++) list.add(readPayload(et, in, acc, depth + 1));
                return new ListTag(list, et);
            }
            case Tag.TAG_COMPOUND: {
                Map<String, Tag> map = new LinkedHashMap<>();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    map.put(key, readPayload(t, in, acc, depth + 1));
                }
                return new CompoundTag(map);
            }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }
}
