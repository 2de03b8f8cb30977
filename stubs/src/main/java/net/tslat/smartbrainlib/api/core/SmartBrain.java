// Stand-in for SmartBrainLib's SmartBrain (not served by any registry): a Brain holding the owner's sensors, task groups and schedule; each tick picks the activity (fight with an ATTACK_TARGET, else the schedule's).
package net.tslat.smartbrainlib.api.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;
import net.tslat.smartbrainlib.api.SmartBrainOwner;
import net.tslat.smartbrainlib.api.core.schedule.SmartBrainSchedule;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;

public class SmartBrain<E extends LivingEntity & SmartBrainOwner<E>> extends Brain<E> {
    private final List<ExtendedSensor<? extends E>> sensors = new ArrayList<>();
    private final Map<Activity, BrainActivityGroup<? extends E>> groups = new LinkedHashMap<>();
    private final boolean saveMemories;

    public SmartBrain(E owner, boolean saveMemories) {
        // The flag is only stored and never read here, unlike SmartBrainLib, where it decides
        // whether the entity's memories are saved.
        this.saveMemories = saveMemories;
        sensors.addAll(owner.getSensors());
        for (BrainActivityGroup<? extends E> group : List.of(owner.getCoreTasks(), owner.getIdleTasks(), owner.getFightTasks()))
            if (!group.getBehaviours().isEmpty()) groups.put(group.getActivity(), group);
        groups.putAll(owner.getAdditionalTasks());
        SmartBrainSchedule schedule = owner.getSchedule();
        if (schedule != null) setSchedule(schedule);
        setCoreActivities(Set.of(Activity.CORE));
        setDefaultActivity(Activity.IDLE);
        useDefaultActivity();
    }

    @Override
    public void tick(ServerLevel level, E entity) {
        super.tick(level, entity);
        if (hasMemoryValue(MemoryModuleType.ATTACK_TARGET) && groups.containsKey(Activity.FIGHT)) setActiveActivityIfPossible(Activity.FIGHT);
        else if (getSchedule() instanceof SmartBrainSchedule) updateActivityFromSchedule(level.getDayTime(), level.getGameTime());
        else useDefaultActivity();
    }

    public List<ExtendedSensor<? extends E>> getSensors() { return sensors; }

}
