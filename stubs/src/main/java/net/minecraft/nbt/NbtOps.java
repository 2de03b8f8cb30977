// Stand-in for Minecraft's NbtOps (not served by any registry): DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}
    public Tag empty() { return EndTag.INSTANCE; }
    public Tag createNumeric(Number value) { return DoubleTag.valueOf(value.doubleValue()); }
    @Override public Tag createByte(byte value) { return ByteTag.valueOf(value); }
    @Override public Tag createShort(short value) { return ShortTag.valueOf(value); }
    @Override public Tag createInt(int value) { return IntTag.valueOf(value); }
    @Override public Tag createLong(long value) { return LongTag.valueOf(value); }
    @Override public Tag createFloat(float value) { return FloatTag.valueOf(value); }
    @Override public Tag createDouble(double value) { return DoubleTag.valueOf(value); }
    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }
    public Tag createString(String value) { return StringTag.valueOf(value); }
    /**
     * This stub always builds a ListTag, while Minecraft's NbtOps turns a list of byte, int or
     * long tags into a byte, int or long array tag.
     */
    public Tag createList(Stream<Tag> input) {
        List<Tag> tags = input.toList();
        ListTag list = new ListTag();
        boolean mixed = tags.stream().map(Tag::getId).distinct().count() > 1;
        for (Tag t : tags) {
            if (mixed) { CompoundTag wrapper = new CompoundTag(); wrapper.put("", t); list.add(wrapper); }
            else list.add(t);
        }
        return list;
    }
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(p -> tag.put(p.getFirst().getAsString(), p.getSecond()));
        return tag;
    }
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number");
    }
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string");
    }
    @SuppressWarnings("unchecked")
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof CollectionTag<?> c) {
            return DataResult.success(((CollectionTag<Tag>) c).stream().map(t -> t instanceof CompoundTag ct && ct.size() == 1 && ct.contains("") ? ct.get("") : t));
        }
        return DataResult.error(() -> "Not a list");
    }
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag c) return DataResult.success(c.getAllKeys().stream().map(k -> Pair.of(createString(k), c.get(k))));
        return DataResult.error(() -> "Not a map: " + input);
    }
    @Override public String toString() { return "NBT"; }
}
