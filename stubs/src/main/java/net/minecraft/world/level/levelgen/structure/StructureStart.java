// Stand-in for Minecraft's StructureStart (not served by any registry): one placed structure with its box.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;

public final class StructureStart {
    private final ResourceKey<Structure> key;
    private final BoundingBox box;

    public StructureStart(ResourceKey<Structure> key, BoundingBox box) {
        this.key = key;
        this.box = box;
    }

    public ResourceKey<Structure> getStructureKey() { return key; }

    public BoundingBox getBoundingBox() { return box; }

    /**
     * The chunk comes from the box centre in this stub, while Minecraft returns the start chunk it
     * was built with.
     */
    public ChunkPos getChunkPos() { return new ChunkPos(getBoundingBox().getCenter()); }

    public BlockPos getLocatePos() {
        ChunkPos chunk = getChunkPos();
        return new BlockPos(chunk.getMinBlockX(), 0, chunk.getMinBlockZ());
    }

    @Override public String toString() { return "StructureStart[" + key + " " + box + "]"; }
}
