// Stand-in for FTB Quests' Quest (not served by any registry): a quest holding its tasks in order.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.Task;
import java.util.ArrayList;
import java.util.List;

public class Quest {
    public final long id;
    private final List<Task> tasks = new ArrayList<>();
    private boolean requireSequentialTasks;

    public Quest(long id) { this.id = id; }

    public List<Task> getTasks() { return tasks; }

    public Quest addTask(Task task) { tasks.add(task); return this; }

    /**
     * Always false here; in FTB Quests it is a setting of each quest.
     */
    public boolean getRequireSequentialTasks() { return requireSequentialTasks; }

}
