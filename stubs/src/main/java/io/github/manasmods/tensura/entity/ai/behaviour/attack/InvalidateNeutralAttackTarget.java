// Stand-in for Tensura's InvalidateNeutralAttackTarget (not served by any registry): drops the attack target when a predicate says so.
package io.github.manasmods.tensura.entity.ai.behaviour.attack;

import java.util.function.BiPredicate;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.util.BrainUtils;

public class InvalidateNeutralAttackTarget<E extends Mob> extends ExtendedBehaviour<E> {
    private BiPredicate<E, LivingEntity> invalidateIf = (entity, target) -> !target.isAlive();

    public InvalidateNeutralAttackTarget<E> invalidateIf(BiPredicate<E, LivingEntity> predicate) { this.invalidateIf = predicate; return this; }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, E entity) {
        LivingEntity target = entity.getTarget();
        return target != null && invalidateIf.test(entity, target) && super.checkExtraStartConditions(level, entity);
    }

    @Override
    protected void start(ServerLevel level, E entity, long gameTime) {
        super.start(level, entity, gameTime);
        entity.setTarget(null);
        BrainUtils.clearMemory(entity, MemoryModuleType.ATTACK_TARGET);
    }
}
