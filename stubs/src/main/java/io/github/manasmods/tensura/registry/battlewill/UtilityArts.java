// Stand-in for Tensura's UtilityArts (not served by any registry): Tensura's utility battlewill arts named by the mod, in the skill registry.
package io.github.manasmods.tensura.registry.battlewill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class UtilityArts {
    public static final Supplier<ManasSkill> DIAMOND_PATH = register("diamond_path", new ManasSkill(1, 100, true));

    private static Supplier<ManasSkill> register(String name, ManasSkill skill) {
        Registry.register(SkillAPI.getSkillRegistry(), ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
        return () -> skill;
    }
}
