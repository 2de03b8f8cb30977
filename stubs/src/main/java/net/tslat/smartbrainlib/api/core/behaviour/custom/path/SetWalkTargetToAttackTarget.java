// Stand-in for SmartBrainLib's SetWalkTargetToAttackTarget (not served by any registry): walks to the ATTACK_TARGET (inert; keeps its speed modifier).
package net.tslat.smartbrainlib.api.core.behaviour.custom.path;

import java.util.function.BiFunction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class SetWalkTargetToAttackTarget<E extends Mob> extends ExtendedBehaviour<E> {
    protected BiFunction<E, LivingEntity, Float> speedMod = (entity, target) -> 1f;

    public SetWalkTargetToAttackTarget<E> speedMod(BiFunction<E, LivingEntity, Float> speedModifier) { speedMod = speedModifier; return this; }

}
