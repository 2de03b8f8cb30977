// Stand-in for SmartBrainLib's SmartBrainSchedule (not served by any registry): a Schedule filled fluently with day-time ticks and activities.
package net.tslat.smartbrainlib.api.core.schedule;

import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.entity.schedule.Schedule;
import net.minecraft.world.entity.schedule.ScheduleBuilder;

public class SmartBrainSchedule extends Schedule {
    public SmartBrainSchedule activityAt(int tick, Activity activity) {
        new ScheduleBuilder(this).changeActivityAt(tick, activity);
        return this;
    }
}
