// Stand-in for Tensura's TensuraTags (not served by any registry): tag keys Tensura defines, grouped by registry.
package io.github.manasmods.tensura.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;

public class TensuraTags {
    public static class MobEffects {
        public static final TagKey<MobEffect> AFFECTED_BY_ANTI_SKILL = TagKey.create(Registries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("tensura", "affected_by_anti_skill"));
    }
}
