// Stand-in for ManasCore's ManasSkill (not served by any registry): a registered skill kind with modes, mastery and hooks.
package io.github.manasmods.manascore.skill.api;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ManasSkill {
    private final int modes;
    private final int maxMastery;
    private final boolean toggleable;

    public ManasSkill(int modes, int maxMastery, boolean toggleable) {
        this.modes = modes; this.maxMastery = maxMastery; this.toggleable = toggleable;
    }

    public int getModes() { return modes; }
    public int getMaxMastery() { return maxMastery; }
    @Nullable public ResourceLocation getRegistryName() { return SkillAPI.getSkillRegistry().getKey(this); }

    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return Component.translatable(id == null ? "skill.unregistered" : id.getNamespace() + ".skill." + id.getPath());
    }

    public MutableComponent getChatDisplayName(boolean withDescription) {
        MutableComponent name = Component.literal("[").append(getName()).append("]");
        ResourceLocation id = getRegistryName();
        return withDescription && id != null ? name.append(" ").append(Component.translatable(id.getNamespace() + ".skill." + id.getPath() + ".description")) : name;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return toggleable; }
    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) { return entity.isAlive(); }
    public boolean canIgnoreCoolDown(ManasSkillInstance instance, LivingEntity entity, int mode) { return false; }
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) { }
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) { }
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) { }
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) { }

    @Override public String toString() { ResourceLocation id = getRegistryName(); return id == null ? super.toString() : id.toString(); }
}
