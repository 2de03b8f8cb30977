// Stand-in for Tensura's TensuraMobEffect (not served by any registry): Tensura's effect base, with a helper to strip effects.
package io.github.manasmods.tensura.effect.template;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class TensuraMobEffect extends MobEffect {
    public TensuraMobEffect(MobEffectCategory category, int color) { super(category, color); }

    public static void removePredicateEffect(LivingEntity entity, Predicate<Holder<MobEffect>> predicate) {
        List<Holder<MobEffect>> matching = entity.getActiveEffects().stream().map(MobEffectInstance::getEffect).filter(predicate).toList();
        matching.forEach(entity::removeEffect);
    }
}
