// Stand-in for Minecraft's DefaultedRegistry (not served by any registry): a registry that answers unknown lookups with its default entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}
