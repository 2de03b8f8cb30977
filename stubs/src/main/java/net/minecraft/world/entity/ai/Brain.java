// Stand-in for Minecraft's Brain (not served by any registry): an entity's memories (really stored), schedule and activities.
package net.minecraft.world.entity.ai;

import com.mojang.serialization.Dynamic;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.entity.schedule.Schedule;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();
    private final Set<Activity> coreActivities = new HashSet<>();
    private final Set<Activity> activeActivities = new HashSet<>();
    private Schedule schedule = Schedule.EMPTY;
    private Activity defaultActivity = Activity.IDLE;

    public Brain() { }

    public boolean hasMemoryValue(MemoryModuleType<?> type) { return memories.containsKey(type); }
    public void eraseMemory(MemoryModuleType<?> type) { memories.remove(type); expiries.remove(type); }
    /**
     * This stores any memory type. Minecraft's Brain keeps only the types its provider registered
     * and ignores the rest.
     */
    public <U> void setMemory(MemoryModuleType<U> type, @Nullable U value) { if (value == null) eraseMemory(type); else { memories.put(type, value); expiries.remove(type); } }
    public <U> void setMemory(MemoryModuleType<U> type, Optional<? extends U> value) { setMemory(type, value.orElse(null)); }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) { return Optional.ofNullable((U) memories.get(type)); }

    public void forgetOutdatedMemories() {
        Iterator<Map.Entry<MemoryModuleType<?>, Long>> it = expiries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<MemoryModuleType<?>, Long> e = it.next();
            long left = e.getValue() - 1;
            if (left <= 0) { memories.remove(e.getKey()); it.remove(); } else e.setValue(left);
        }
    }

    /**
     * This only ages expiring memories. Minecraft's tick also runs sensors and behaviours.
     */
    public void tick(ServerLevel level, E entity) { forgetOutdatedMemories(); }

    public Schedule getSchedule() { return schedule; }
    public void setSchedule(Schedule schedule) { this.schedule = schedule; }
    public void setCoreActivities(Set<Activity> activities) { coreActivities.clear(); coreActivities.addAll(activities); }
    public void setDefaultActivity(Activity activity) { defaultActivity = activity; }
    public void useDefaultActivity() { setActiveActivity(defaultActivity); }
    public boolean isActive(Activity activity) { return activeActivities.contains(activity); }

    /**
     * This switches unconditionally. Minecraft first checks the activity's memory requirements and
     * keeps the current activity when they are unmet.
     */
    public void setActiveActivityIfPossible(Activity activity) { setActiveActivity(activity); }

    private void setActiveActivity(Activity activity) {
        if (isActive(activity)) return;
        activeActivities.clear();
        activeActivities.addAll(coreActivities);
        activeActivities.add(activity);
    }

    public void updateActivityFromSchedule(long dayTime, long gameTime) {
        Activity activity = schedule.getActivityAt((int) (dayTime % 24000L));
        if (!activeActivities.contains(activity)) setActiveActivityIfPossible(activity);
    }

    public static class Provider<E extends LivingEntity> {
        public Provider() { }

        /**
         * The dynamic is ignored, so no memories are restored from it.
         */
        public Brain<E> makeBrain(Dynamic<?> dynamic) { return new Brain<>(); }
    }
}
