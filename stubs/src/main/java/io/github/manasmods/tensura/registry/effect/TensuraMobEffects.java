// Stand-in for Tensura's TensuraMobEffects (not served by any registry): the Tensura effects the guild bosses use.
package io.github.manasmods.tensura.registry.effect;

import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class TensuraMobEffects {
    public static final Holder<MobEffect> ANTI_SKILL = register("anti_skill", MobEffectCategory.HARMFUL, 0x6B6B6B);
    public static final Holder<MobEffect> FALSIFIER = register("falsifier", MobEffectCategory.BENEFICIAL, 0x9A6BD1);
    public static final Holder<MobEffect> FUTURE_VISION = register("future_vision", MobEffectCategory.BENEFICIAL, 0x3FA9F5);

    public static Holder<MobEffect> getReference(Holder<MobEffect> effect) { return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect.value()); }

    private static Holder<MobEffect> register(String name, MobEffectCategory category, int color) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("tensura", name), new TensuraMobEffect(category, color));
    }
}
