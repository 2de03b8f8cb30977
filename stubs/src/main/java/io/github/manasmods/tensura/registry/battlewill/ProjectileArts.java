// Stand-in for Tensura's ProjectileArts (not served by any registry): Tensura's projectile battlewill arts named by the mod, in the skill registry.
package io.github.manasmods.tensura.registry.battlewill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class ProjectileArts {
    public static final Supplier<ManasSkill> MAGIC_BULLET = register("magic_bullet", new ManasSkill(1, 100, false));

    private static Supplier<ManasSkill> register(String name, ManasSkill skill) {
        Registry.register(SkillAPI.getSkillRegistry(), ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
        return () -> skill;
    }
}
