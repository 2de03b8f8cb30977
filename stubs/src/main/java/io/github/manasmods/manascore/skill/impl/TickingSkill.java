// Stand-in for ManasCore's TickingSkill (not served by any registry): a skill being held down by an entity.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.LivingEntity;

public final class TickingSkill {
    private final ManasSkill skill;
    private final int keyNumber;
    private final int mode;
    private final int startTick;

    TickingSkill(ManasSkill skill, int keyNumber, int mode, int startTick) {
        this.skill = skill; this.keyNumber = keyNumber; this.mode = mode; this.startTick = startTick;
    }

    public ManasSkill getSkill() { return skill; }
    public int getMode() { return mode; }
    public int getStartTick() { return startTick; }

    public static boolean isTickingSkill(LivingEntity entity, ManasSkill skill, int mode) {
        return SkillAPI.getSkillsFrom(entity).getTickingSkill(skill, mode) != null;
    }
}
