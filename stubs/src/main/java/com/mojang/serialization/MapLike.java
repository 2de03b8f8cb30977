// Stand-in for DataFixerUpper's MapLike (not served by any registry): read access to the named entries of a serialized map.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;

public interface MapLike<T> {
    T get(String key);
    Stream<Pair<T, T>> entries();

    /**
     * This stub takes a map keyed by String. DataFixerUpper's forMap takes one keyed by T and
     * looks keys up through createString.
     */
    static <T> MapLike<T> forMap(Map<String, T> map, DynamicOps<T> ops) {
        return new MapLike<>() {
            public T get(String key) { return map.get(key); }
            public Stream<Pair<T, T>> entries() { return map.entrySet().stream().map(e -> Pair.of(ops.createString(e.getKey()), e.getValue())); }
            @Override public String toString() { return "MapLike[" + map + "]"; }
        };
    }
}
