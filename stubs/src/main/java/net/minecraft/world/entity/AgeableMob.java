// Stand-in for Minecraft's AgeableMob (not served by any registry): a mob with an age (negative = baby) and offspring.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public boolean isBaby() { return age < 0; }

    /**
     * Ages on every side here; Minecraft counts age only on the server.
     */
    public void aiStep() {
        super.aiStep();
        if (isAlive()) { if (age < 0) age++; else if (age > 0) age--; }
    }

    public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("Age", getAge()); }
    public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); setAge(tag.getInt("Age")); }
}
