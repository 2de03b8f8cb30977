// Stand-in for DataFixerUpper's RecordBuilder (not served by any registry): collects named entries (and errors) and builds a serialized map.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<String, T> entries = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();

    public RecordBuilder(DynamicOps<T> ops) { this.ops = ops; }
    public DynamicOps<T> ops() { return ops; }
    public RecordBuilder<T> add(String key, T value) { entries.put(key, value); return this; }
    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.resultOrPartial(errors::add).ifPresent(v -> entries.put(key, v));
        return this;
    }
    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) { result.error().ifPresent(e -> errors.add(e.message())); return this; }
    public DataResult<T> build(T prefix) {
        Map<T, T> map = new LinkedHashMap<>();
        // The library merges into the prefix through mergeToMap, which fails when the prefix is
        // not a map; here a non-map prefix is dropped quietly and the build can still succeed.
        if (prefix != null && !prefix.equals(ops.empty())) {
            ops.getMapValues(prefix).result().ifPresent(s -> s.forEach(p -> map.put(p.getFirst(), p.getSecond())));
        }
        entries.forEach((k, v) -> map.put(ops.createString(k), v));
        T built = ops.createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
        if (!errors.isEmpty()) { String msg = String.join("; ", errors); return DataResult.error(() -> msg, built); }
        return DataResult.success(built);
    }
}
