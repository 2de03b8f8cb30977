// Stand-in for SmartBrainLib's BrainActivityGroup (not served by any registry): an activity with its prioritised behaviours.
package net.tslat.smartbrainlib.api.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.schedule.Activity;
import net.tslat.smartbrainlib.api.SmartBrainOwner;

public class BrainActivityGroup<T extends LivingEntity & SmartBrainOwner<T>> {
    private final Activity activity;
    private final List<Behavior<? super T>> behaviours = new ArrayList<>();
    private int priority;

    public BrainActivityGroup(Activity activity) { this.activity = activity; }

    public BrainActivityGroup<T> priority(int priority) { this.priority = priority; return this; }

    @SafeVarargs
    public final BrainActivityGroup<T> behaviours(Behavior<? super T>... behaviours) {
        this.behaviours.addAll(List.of(behaviours));
        return this;
    }

    public Activity getActivity() { return activity; }

    public List<Behavior<? super T>> getBehaviours() { return behaviours; }

    public static <T extends LivingEntity & SmartBrainOwner<T>> BrainActivityGroup<T> empty() {
        return new BrainActivityGroup<>(Activity.IDLE);
    }

    @SafeVarargs
    public static <T extends LivingEntity & SmartBrainOwner<T>> BrainActivityGroup<T> coreTasks(Behavior<? super T>... behaviours) {
        return new BrainActivityGroup<T>(Activity.CORE).priority(0).behaviours(behaviours);
    }

    @SafeVarargs
    public static <T extends LivingEntity & SmartBrainOwner<T>> BrainActivityGroup<T> idleTasks(Behavior<? super T>... behaviours) {
        return new BrainActivityGroup<T>(Activity.IDLE).priority(10).behaviours(behaviours);
    }

    @SafeVarargs
    public static <T extends LivingEntity & SmartBrainOwner<T>> BrainActivityGroup<T> fightTasks(Behavior<? super T>... behaviours) {
        // Unlike SmartBrainLib, whose fightTasks also requires an ATTACK_TARGET memory to start
        // the group and wipes that memory when the group ends, this stub sets no memory
        // conditions.
        return new BrainActivityGroup<T>(Activity.FIGHT).priority(10).behaviours(behaviours);
    }
}
