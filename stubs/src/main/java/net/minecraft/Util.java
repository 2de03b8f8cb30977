// Stand-in for Minecraft's Util (not served by any registry): clock and small helpers.
package net.minecraft;


public class Util {
    public static final java.util.UUID NIL_UUID = new java.util.UUID(0L, 0L);

    public static long getMillis() { return getNanos() / 1_000_000L; }
    public static long getNanos() { return System.nanoTime(); }
}
