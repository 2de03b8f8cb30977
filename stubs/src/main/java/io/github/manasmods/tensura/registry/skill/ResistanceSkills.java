// Stand-in for Tensura's ResistanceSkills (not served by any registry): Tensura's resistance skills named by the mod, in the skill registry.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class ResistanceSkills {
    public static final Supplier<ManasSkill> MAGIC_RESISTANCE = register("magic_resistance", new ManasSkill(1, 100, true));

    private static Supplier<ManasSkill> register(String name, ManasSkill skill) {
        Registry.register(SkillAPI.getSkillRegistry(), ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
        return () -> skill;
    }
}
