// Stand-in for Minecraft's StructureType (not served by any registry): a registered structure kind, i.e. its codec.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
