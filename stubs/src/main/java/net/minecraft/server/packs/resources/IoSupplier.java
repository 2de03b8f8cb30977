// Stand-in for Minecraft's IoSupplier (not served by any registry): supplies a value that may fail with an IOException.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
