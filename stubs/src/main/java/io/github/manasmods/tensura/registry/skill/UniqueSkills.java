// Stand-in for Tensura's UniqueSkills (not served by any registry): Tensura's unique skills named by the mod, in the skill registry; Falsifier and Seer grant their effect when pressed.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class UniqueSkills {
    public static final Supplier<ManasSkill> FALSIFIER = register("falsifier", new EffectSkill(3, TensuraMobEffects.FALSIFIER));
    public static final Supplier<ManasSkill> SEER = register("seer", new EffectSkill(1, TensuraMobEffects.FUTURE_VISION));
    public static final Supplier<ManasSkill> CREATOR = register("creator", new ManasSkill(1, 100, false));
    public static final Supplier<ManasSkill> ANTI_SKILL = register("anti_skill", new ManasSkill(1, 100, true));
    public static final Supplier<ManasSkill> GREED = register("greed", new ManasSkill(3, 100, false));

    private static class EffectSkill extends ManasSkill {
        private final Holder<MobEffect> effect;

        EffectSkill(int modes, Holder<MobEffect> effect) { super(modes, 100, true); this.effect = effect; }

        @Override public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
            if (mode == 0) entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(effect), 200, 0, false, false, true), entity);
        }
    }

    private static Supplier<ManasSkill> register(String name, ManasSkill skill) {
        Registry.register(SkillAPI.getSkillRegistry(), ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
        return () -> skill;
    }
}
