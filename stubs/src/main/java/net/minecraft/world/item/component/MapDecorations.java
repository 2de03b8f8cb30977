// Stand-in for Minecraft's MapDecorations (not served by any registry): the named target decorations stored on a map stack.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;

public record MapDecorations(Map<String, Entry> decorations) {
    public static final MapDecorations EMPTY = new MapDecorations(Map.of());

    public MapDecorations withDecoration(String id, Entry entry) {
        Map<String, Entry> copy = new LinkedHashMap<>(decorations);
        copy.put(id, entry);
        return new MapDecorations(java.util.Collections.unmodifiableMap(copy));
    }

    public record Entry(Holder<MapDecorationType> type, double x, double z, float rotation) { }
}
