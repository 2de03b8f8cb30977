// Stand-in for ManasCore's ManasSkillInstance (not served by any registry): one learned skill with mastery, toggle, cooldowns and a tag.
package io.github.manasmods.manascore.skill.api;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private final Map<Integer, Integer> coolDowns = new HashMap<>();
    @Nullable private CompoundTag tag;
    private int mastery;
    private boolean toggled;
    private boolean dirty;

    public ManasSkillInstance(ManasSkill skill) { this.skill = skill; }

    public ManasSkill getSkill() { return skill; }
    public CompoundTag getOrCreateTag() { if (tag == null) tag = new CompoundTag(); return tag; }
    public void markDirty() { dirty = true; }
    public boolean isDirty() { return dirty; }
    public void resetDirty() { dirty = false; }

    public int getModes() { return skill.getModes(); }
    public int getMastery() { return mastery; }
    public int getMaxMastery() { return skill.getMaxMastery(); }
    public void setMastery(int mastery) { this.mastery = Math.max(0, Math.min(mastery, getMaxMastery())); markDirty(); }

    public boolean isToggled() { return toggled; }
    public void setToggled(boolean toggled) { this.toggled = toggled; markDirty(); }
    public boolean canBeToggled(LivingEntity entity) { return skill.canBeToggled(this, entity); }
    public boolean canInteractSkill(LivingEntity entity) { return skill.canInteractSkill(this, entity); }
    public void onToggleOn(LivingEntity entity) { skill.onToggleOn(this, entity); }
    public void onToggleOff(LivingEntity entity) { skill.onToggleOff(this, entity); }

    /**
     * No cooldown is ever stored in this stub, so every mode reads 0; ManasCore's instance can set
     * cooldowns.
     */
    public int getCoolDown(int mode) { return coolDowns.getOrDefault(mode, 0); }
    public boolean onCoolDown(int mode) { return getCoolDown(mode) > 0; }
    public boolean canIgnoreCoolDown(LivingEntity entity, int mode) { return skill.canIgnoreCoolDown(this, entity, mode); }

    public void onPressed(LivingEntity entity, int keyNumber, int mode) { skill.onPressed(this, entity, keyNumber, mode); }
    public void onRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode) { skill.onRelease(this, entity, heldTicks, keyNumber, mode); }
}
