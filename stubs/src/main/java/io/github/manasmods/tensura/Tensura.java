// Stand-in for Tensura's mod class (not served by any registry): loading it registers Tensura's content and binds its skill tags.
package io.github.manasmods.tensura;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.battlewill.MeleeArts;
import io.github.manasmods.tensura.registry.battlewill.ProjectileArts;
import io.github.manasmods.tensura.registry.battlewill.UtilityArts;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.registry.item.TensuraItems;
import io.github.manasmods.tensura.registry.skill.Magics;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.registry.villager.TensuraVillagers;
import io.github.manasmods.tensura.world.TensuraGameRules;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;

public final class Tensura {
    public static final String MOD_ID = "tensura";

    static {
        Objects.requireNonNull(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        Objects.requireNonNull(TensuraMobEffects.ANTI_SKILL);
        Objects.requireNonNull(TensuraItems.MAGIC_TOME);
        Objects.requireNonNull(TensuraVillagers.MINER);
        Objects.requireNonNull(HumanEntityTypes.DWARF);
        Objects.requireNonNull(TensuraEntityTypes.ORC_LORD);
        Objects.requireNonNull(TensuraGameRules.TENSURA_DISPLAY_NAME);
        Objects.requireNonNull(UniqueSkills.GREED);
        Objects.requireNonNull(ResistanceSkills.MAGIC_RESISTANCE);
        Objects.requireNonNull(MeleeArts.ROARING_LION_PUNCH);
        Objects.requireNonNull(ProjectileArts.MAGIC_BULLET);
        Objects.requireNonNull(UtilityArts.DIAMOND_PATH);
        List<Supplier<ManasSkill>> magic = List.of(Magics.FIRE_BOLT, Magics.WATER_BLADE, Magics.CURSE, Magics.CURSE_BIND, Magics.CREATE_LESSER_UNDEAD, Magics.CREATE_GREATER_UNDEAD);
        Registry<ManasSkill> skills = SkillAPI.getSkillRegistry();
        List<Holder<ManasSkill>> magicHolders = magic.stream().map(s -> skills.wrapAsHolder(s.get())).toList();
        skills.bindTags(Map.of(
                TensuraSkillTags.MAGIC, magicHolders,
                TensuraSkillTags.FOUND_IN_TOME, magicHolders,
                TensuraSkillTags.SUMMONING_MAGIC, List.of(skills.wrapAsHolder(Magics.CREATE_LESSER_UNDEAD.get()), skills.wrapAsHolder(Magics.CREATE_GREATER_UNDEAD.get()))));
    }

    private Tensura() { }

    public static void init() { }
}
