// Stand-in for Minecraft's DefaultedRegistry (not served by any registry): a registry that answers unknown lookups with its default entry.
package net.minecraft.core;


/**
 * Empty here; the game's version declares getDefaultKey.
 */
public interface DefaultedRegistry<T> extends Registry<T> {
}
