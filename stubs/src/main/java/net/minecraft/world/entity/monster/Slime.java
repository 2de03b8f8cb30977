// Stand-in for Minecraft's Slime (not served by any registry): the vanilla slime with its size (AI inert).
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Slime extends Mob {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) { super(type, level); }

    public void setSize(int size, boolean resetHealth) {
        this.size = Math.max(1, Math.min(size, 127));
        // Only max health is set here, while vanilla also sets speed, attack damage, size and
        // experience reward.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.size * this.size);
        if (resetHealth) setHealth(getMaxHealth());
    }

    protected boolean shouldDespawnInPeaceful() { return size > 0; }
    public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("Size", size - 1); }
    public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); setSize(tag.getInt("Size") + 1, false); }
}
