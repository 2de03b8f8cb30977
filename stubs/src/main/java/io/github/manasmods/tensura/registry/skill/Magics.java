// Stand-in for Tensura's Magics (not served by any registry): Tensura's spells (magic tome contents), in the skill registry.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class Magics {
    public static final Supplier<ManasSkill> FIRE_BOLT = register("fire_bolt", new ManasSkill(1, 100, false));
    public static final Supplier<ManasSkill> WATER_BLADE = register("water_blade", new ManasSkill(1, 100, false));
    public static final Supplier<ManasSkill> CURSE = register("curse", new ManasSkill(1, 100, false));
    public static final Supplier<ManasSkill> CURSE_BIND = register("curse_bind", new ManasSkill(1, 100, false));
    public static final Supplier<ManasSkill> CREATE_LESSER_UNDEAD = register("create_lesser_undead", new ManasSkill(1, 100, false));
    public static final Supplier<ManasSkill> CREATE_GREATER_UNDEAD = register("create_greater_undead", new ManasSkill(1, 100, false));

    private static Supplier<ManasSkill> register(String name, ManasSkill skill) {
        Registry.register(SkillAPI.getSkillRegistry(), ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
        return () -> skill;
    }
}
