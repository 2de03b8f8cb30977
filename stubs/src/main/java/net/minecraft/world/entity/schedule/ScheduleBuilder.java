// Stand-in for Minecraft's ScheduleBuilder (not served by any registry): fills a Schedule's activity changes.
package net.minecraft.world.entity.schedule;

public class ScheduleBuilder {
    private final Schedule schedule;

    public ScheduleBuilder(Schedule schedule) { this.schedule = schedule; }

    public ScheduleBuilder changeActivityAt(int tick, Activity activity) { schedule.transitions.put(tick, activity); return this; }
    public Schedule build() { return schedule; }
}
