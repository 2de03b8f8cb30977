// Stand-in for FTB Quests' ServerQuestFile (not served by any registry): the server's quests and per-team data (each player is its own team; auto-submits on login and player tick like FTB Quests).
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.Task;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerQuestFile {
    public static ServerQuestFile INSTANCE;

    static {
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            if (INSTANCE != null && event.getEntity() instanceof ServerPlayer player) INSTANCE.onPlayerLoggedIn(player);
        });
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, event -> {
            if (INSTANCE != null && event.getEntity() instanceof ServerPlayer player) INSTANCE.onPlayerTick(player);
        });
    }

    private final List<Quest> quests = new ArrayList<>();
    private final Map<UUID, TeamData> teamData = new HashMap<>();

    public void addQuest(Quest quest) { quests.add(quest); }

    public List<Task> getAllTasks() {
        List<Task> tasks = new ArrayList<>();
        for (Quest quest : quests) tasks.addAll(quest.getTasks());
        return tasks;
    }

    public TeamData getOrCreateTeamData(UUID teamId) { return teamData.computeIfAbsent(teamId, TeamData::new); }

    public Optional<TeamData> getTeamData(Player player) {
        return player == null ? Optional.empty() : Optional.of(getOrCreateTeamData(player.getUUID()));
    }

    public void onPlayerLoggedIn(ServerPlayer player) {
        TeamData data = getOrCreateTeamData(player.getUUID());
        for (Task task : getAllTasks()) if (task.checkOnLogin() && !data.isCompleted(task)) task.submitTask(data, player);
    }

    public void onPlayerTick(ServerPlayer player) {
        TeamData data = getOrCreateTeamData(player.getUUID());
        for (Task task : getAllTasks()) {
            int interval = task.autoSubmitOnPlayerTick();
            if (interval > 0 && player.tickCount % interval == 0 && !data.isCompleted(task)) task.submitTask(data, player);
        }
    }
}
