// Stand-in for ManasCore's SkillStorage (not served by any registry): the skills one entity learned and the ones it holds.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;

public class SkillStorage {
    private final LivingEntity owner;
    private final Map<ManasSkill, ManasSkillInstance> skills = new LinkedHashMap<>();
    private final List<TickingSkill> tickingSkills = new ArrayList<>();
    private boolean dirty;

    public SkillStorage(LivingEntity owner) { this.owner = owner; }

    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) { return Optional.ofNullable(skills.get(skill)); }
    public boolean isDirty() { return dirty; }

    public boolean learnSkill(ManasSkillInstance instance) {
        if (skills.containsKey(instance.getSkill())) return false;
        skills.put(instance.getSkill(), instance);
        dirty = true;
        return true;
    }

    public void checkAndMarkDirty(ManasSkillInstance instance) {
        if (!instance.isDirty()) return;
        instance.resetDirty();
        dirty = true;
    }

    public boolean startHoldSkill(ManasSkillInstance instance, int keyNumber, int mode) {
        if (skills.get(instance.getSkill()) != instance || getTickingSkill(instance.getSkill(), mode) != null) return false;
        if (!instance.canInteractSkill(owner) || mode >= instance.getModes()) return false;
        if (instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(owner, mode)) return false;
        instance.onPressed(owner, keyNumber, mode);
        tickingSkills.add(new TickingSkill(instance.getSkill(), keyNumber, mode, owner.tickCount));
        checkAndMarkDirty(instance);
        return true;
    }

    public void handleSkillRelease(ManasSkillInstance instance, int keyNumber, int mode, boolean cancelled) {
        TickingSkill ticking = getTickingSkill(instance.getSkill(), mode);
        if (ticking == null) return;
        tickingSkills.remove(ticking);
        if (!cancelled) instance.onRelease(owner, owner.tickCount - ticking.getStartTick(), keyNumber, mode);
        checkAndMarkDirty(instance);
    }

    @Nullable TickingSkill getTickingSkill(ManasSkill skill, int mode) {
        for (TickingSkill ticking : tickingSkills) if (ticking.getSkill() == skill && ticking.getMode() == mode) return ticking;
        return null;
    }
}
