// Stand-in for Tensura's MeleeArts (not served by any registry): Tensura's melee battlewill arts named by the mod, in the skill registry.
package io.github.manasmods.tensura.registry.battlewill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class MeleeArts {
    public static final Supplier<ManasSkill> ROARING_LION_PUNCH = register("roaring_lion_punch", new ManasSkill(1, 100, false));

    private static Supplier<ManasSkill> register(String name, ManasSkill skill) {
        Registry.register(SkillAPI.getSkillRegistry(), ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
        return () -> skill;
    }
}
