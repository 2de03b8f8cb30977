// Stand-in for Tensura's TensuraSkillTags (not served by any registry): skill tag keys; Tensura binds their contents at load.
package io.github.manasmods.tensura.data;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class TensuraSkillTags {
    public static final TagKey<ManasSkill> MAGIC = create("magic");
    public static final TagKey<ManasSkill> FOUND_IN_TOME = create("found_in_tome");
    public static final TagKey<ManasSkill> SUMMONING_MAGIC = create("summoning_magic");

    private static TagKey<ManasSkill> create(String name) { return TagKey.create(SkillAPI.SKILL_REGISTRY_KEY, ResourceLocation.fromNamespaceAndPath("tensura", name)); }
}
