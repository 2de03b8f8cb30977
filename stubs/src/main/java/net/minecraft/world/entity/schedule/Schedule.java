// Stand-in for Minecraft's Schedule (not served by any registry): which activity runs at which tick of the day.
package net.minecraft.world.entity.schedule;

import java.util.Map;
import java.util.TreeMap;

public class Schedule {
    public static final Schedule EMPTY = new ScheduleBuilder(new Schedule()).changeActivityAt(0, Activity.IDLE).build();
    final TreeMap<Integer, Activity> transitions = new TreeMap<>();

    public Schedule() { }

    public Activity getActivityAt(int dayTime) {
        if (transitions.isEmpty()) return Activity.IDLE;
        // Step lookup, while Minecraft picks the highest-weighted activity.
        Map.Entry<Integer, Activity> e = transitions.floorEntry(dayTime);
        return e != null ? e.getValue() : transitions.lastEntry().getValue();
    }
}
