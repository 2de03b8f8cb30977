// Stand-in for Minecraft's Util (not served by any registry): clock and small helpers.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class Util {
    public static final java.util.UUID NIL_UUID = new java.util.UUID(0L, 0L);

    public static long getMillis() { return getNanos() / 1_000_000L; }
    public static long getNanos() { return System.nanoTime(); }
    public static long getEpochMillis() { return System.currentTimeMillis(); }
    public static <T> T make(T object, Consumer<? super T> initializer) { initializer.accept(object); return object; }
    public static <T> T make(Supplier<T> factory) { return factory.get(); }
}
