// Stand-in for SmartBrainLib's AnimatableMeleeAttack (not served by any registry): melee attack after a delay (inert; keeps delay and interval).
package net.tslat.smartbrainlib.api.core.behaviour.custom.attack;

import java.util.function.Function;
import net.minecraft.world.entity.Mob;
import net.tslat.smartbrainlib.api.core.behaviour.ExtendedBehaviour;

public class AnimatableMeleeAttack<E extends Mob> extends ExtendedBehaviour<E> {
    protected final int delayTime;
    protected Function<E, Integer> attackIntervalSupplier = entity -> 20;

    public AnimatableMeleeAttack(int delayTicks) { delayTime = delayTicks; }

    public AnimatableMeleeAttack<E> attackInterval(Function<E, Integer> supplier) { attackIntervalSupplier = supplier; return this; }

}
