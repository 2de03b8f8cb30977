// Stand-in for Tensura's TensuraBehaviourHelper (not served by any registry): shared brain pieces of Tensura's humanoids.
package io.github.manasmods.tensura.entity.ai.behaviour;

import io.github.manasmods.tensura.entity.ai.behaviour.misc.WakeUp;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;
import net.tslat.smartbrainlib.api.SmartBrainOwner;
import net.tslat.smartbrainlib.api.core.BrainActivityGroup;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.custom.misc.Idle;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetRandomWalkTarget;
import net.tslat.smartbrainlib.util.BrainUtils;

public class TensuraBehaviourHelper {
    public static void setHome(PathfinderMob entity, ServerLevel level, BlockPos pos) {
        BrainUtils.setMemory(entity, MemoryModuleType.HOME, pos.immutable());
    }

    public static boolean canContinueToSleep(LivingEntity entity) {
        return entity.isSleeping() && entity.level().isNight() && !BrainUtils.hasMemory(entity, MemoryModuleType.ATTACK_TARGET);
    }

    public static <E extends PathfinderMob> ExtendedBehaviour<E> getMoveToWanderPos() {
        return new SetRandomWalkTarget<E>();
    }

    public static <E extends Mob> ExtendedBehaviour<E> getPreyTargeting(E entity, Predicate<LivingEntity> preyPredicate) {
        return new ExtendedBehaviour<E>() {
            @Override
            protected boolean checkExtraStartConditions(ServerLevel level, E owner) {
                return owner.getTarget() == null && findPrey(owner) != null && super.checkExtraStartConditions(level, owner);
            }

            @Override
            protected void start(ServerLevel level, E owner, long gameTime) {
                super.start(level, owner, gameTime);
                LivingEntity prey = findPrey(owner);
                if (prey == null) return;
                owner.setTarget(prey);
                BrainUtils.setMemory(owner, MemoryModuleType.ATTACK_TARGET, prey);
            }

            private LivingEntity findPrey(E owner) {
                List<LivingEntity> nearby = BrainUtils.getMemory(owner, MemoryModuleType.NEAREST_LIVING_ENTITIES);
                return nearby == null ? null : nearby.stream().filter(e -> e != owner && e.isAlive() && preyPredicate.test(e)).findFirst().orElse(null);
            }
        };
    }

    public static <E extends PathfinderMob & SmartBrainOwner<E>> BrainActivityGroup<E> getHumanoidSleepActivityGroup(E entity) {
        return new BrainActivityGroup<E>(Activity.REST).priority(10).behaviours(
                new WakeUp<E>().startCondition(e -> e.isSleeping() && !canContinueToSleep(e)),
                new Idle<E>().runFor(e -> 40));
    }
}
