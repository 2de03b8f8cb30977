// Stand-in for Minecraft's StructureStart (not served by any registry): one placed structure with its box.
package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, null, null);
    @Nullable private final ResourceKey<Structure> key;
    @Nullable private final Structure structure;
    @Nullable private final BoundingBox box;

    public StructureStart(@Nullable ResourceKey<Structure> key, @Nullable Structure structure, @Nullable BoundingBox box) {
        this.key = key;
        this.structure = structure;
        this.box = box;
    }

    public boolean isValid() { return box != null; }

    @Nullable public ResourceKey<Structure> getStructureKey() { return key; }

    @Nullable public Structure getStructure() { return structure; }

    public BoundingBox getBoundingBox() {
        if (box == null) throw new IllegalStateException("Unable to calculate boundingbox without pieces");
        return box;
    }

    public ChunkPos getChunkPos() { return new ChunkPos(getBoundingBox().getCenter()); }

    public BlockPos getLocatePos() {
        ChunkPos chunk = getChunkPos();
        return new BlockPos(chunk.getMinBlockX(), 0, chunk.getMinBlockZ());
    }

    @Override public String toString() { return "StructureStart[" + key + " " + box + "]"; }
}
