// Stand-in for Minecraft's StructureManager (not served by any registry): the structure starts placed in a level and lookups over them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    public StructureStart addStart(ResourceKey<Structure> key, @Nullable Structure structure, BoundingBox box) {
        StructureStart start = new StructureStart(key, structure, box);
        starts.add(start);
        return start;
    }

    public List<StructureStart> allStarts() { return Collections.unmodifiableList(starts); }

    public StructureStart getStructureWithPieceAt(BlockPos pos, ResourceKey<Structure> key) {
        for (StructureStart s : starts) if (key.equals(s.getStructureKey()) && s.getBoundingBox().isInside(pos)) return s;
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        Set<ResourceLocation> ids = tag.members();
        for (StructureStart s : starts) {
            if (s.getStructureKey() != null && ids.contains(s.getStructureKey().location()) && s.getBoundingBox().isInside(pos)) return s;
        }
        return StructureStart.INVALID_START;
    }
}
