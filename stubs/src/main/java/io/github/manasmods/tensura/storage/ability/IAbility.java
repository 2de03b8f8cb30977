// Stand-in for Tensura's IAbility (not served by any registry): an entity's ability bar presets (slot -> skill and mode).
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;

public interface IAbility {
    int getActivePreset();
    void setActivePreset(int preset);
    boolean isAbilityInActivePreset(int slot, ManasSkill skill, int mode);
    boolean isAbilityInActivePreset(ManasSkill skill);
    void setAbilitySlot(int slot, ManasSkill skill, int mode);
    void markDirty();
}
