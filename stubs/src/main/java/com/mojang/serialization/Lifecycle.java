// Stand-in for DataFixerUpper's Lifecycle (not served by any registry): a stability marker for registries and results.
package com.mojang.serialization;

public class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle("Stable");
    private static final Lifecycle EXPERIMENTAL = new Lifecycle("Experimental");
    private final String name;

    private Lifecycle(String name) { this.name = name; }
    public static Lifecycle stable() { return STABLE; }
    @Override public String toString() { return name; }
}
