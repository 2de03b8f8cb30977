// Stand-in for Minecraft's BlockPosTracker (not served by any registry): tracks a fixed block position.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosTracker implements PositionTracker {
    private final BlockPos pos;
    private final Vec3 centerPosition;

    public BlockPosTracker(BlockPos pos) { this.pos = pos.immutable(); this.centerPosition = Vec3.atCenterOf(pos); }

}
