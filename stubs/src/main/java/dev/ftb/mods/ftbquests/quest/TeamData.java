// Stand-in for FTB Quests' TeamData (not served by any registry): one team's progress per task.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.Task;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TeamData {
    private final UUID teamId;
    private final Map<Long, Long> taskProgress = new HashMap<>();

    public TeamData(UUID teamId) { this.teamId = teamId; }

    public long getProgress(Task task) { return taskProgress.getOrDefault(task.id, 0L); }

    /**
     * This stub only stores the clamped value; FTB Quests also checks completion and syncs
     * clients.
     */
    public void setProgress(Task task, long progress) {
        taskProgress.put(task.id, Math.max(0L, Math.min(progress, task.getMaxProgress())));
    }

    public boolean isCompleted(Task task) { return getProgress(task) >= task.getMaxProgress(); }

    public boolean isCompleted(Quest quest) { return quest.getTasks().stream().allMatch(this::isCompleted); }
}
