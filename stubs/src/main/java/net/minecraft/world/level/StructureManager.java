// Stand-in for Minecraft's StructureManager (not served by any registry): the structure starts placed in a level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    public StructureStart addStart(ResourceKey<Structure> key, BoundingBox box) {
        StructureStart start = new StructureStart(key, box);
        starts.add(start);
        return start;
    }

    public List<StructureStart> allStarts() { return Collections.unmodifiableList(starts); }
}
