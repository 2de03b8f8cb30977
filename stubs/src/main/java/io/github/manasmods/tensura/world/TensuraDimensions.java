// Stand-in for Tensura's TensuraDimensions (not served by any registry): the key of Tensura's spiritual world.
package io.github.manasmods.tensura.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class TensuraDimensions {
    public static final ResourceKey<Level> SPIRITUAL_WORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("tensura", "spiritual_world"));
}
