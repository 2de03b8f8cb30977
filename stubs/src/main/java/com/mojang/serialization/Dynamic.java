// Stand-in for DataFixerUpper's Dynamic (not served by any registry): a serialized value together with its DynamicOps.
package com.mojang.serialization;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops) { this(ops, ops.empty()); }
    public Dynamic(DynamicOps<T> ops, T value) { this.ops = ops; this.value = value == null ? ops.empty() : value; }
    public T getValue() { return value; }
    @Override public String toString() { return String.format("%s[%s]", ops, value); }
}
