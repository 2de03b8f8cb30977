// Stand-in for Minecraft's AdvancementProgress (not served by any registry): which criteria of one advancement a player has completed.
package net.minecraft.advancements;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdvancementProgress {
    private final Map<String, Instant> obtained = new HashMap<>();
    /**
     * This set keeps insertion order, so the remaining and completed lists follow the order in
     * which criteria were first added; Minecraft keeps criteria in a hash map with no fixed order.
     */
    private final Set<String> criteria = new LinkedHashSet<>();
    private AdvancementRequirements requirements = AdvancementRequirements.EMPTY;

    public void update(AdvancementRequirements requirements) {
        Set<String> names = requirements.names();
        criteria.retainAll(names);
        obtained.keySet().retainAll(names);
        criteria.addAll(names);
        this.requirements = requirements;
    }

    public boolean isDone() { return requirements.test(obtained::containsKey); }

    public boolean hasProgress() { return !obtained.isEmpty(); }

    public boolean grantProgress(String criterion) {
        if (!criteria.contains(criterion) || obtained.containsKey(criterion)) return false;
        obtained.put(criterion, Instant.now());
        return true;
    }

    public boolean revokeProgress(String criterion) { return obtained.remove(criterion) != null; }

    public Iterable<String> getRemainingCriteria() {
        List<String> remaining = new ArrayList<>();
        for (String criterion : criteria) if (!obtained.containsKey(criterion)) remaining.add(criterion);
        return remaining;
    }

    public Iterable<String> getCompletedCriteria() {
        List<String> completed = new ArrayList<>();
        for (String criterion : criteria) if (obtained.containsKey(criterion)) completed.add(criterion);
        return completed;
    }

    @Override public String toString() { return "AdvancementProgress{criteria=" + criteria + ", obtained=" + obtained.keySet() + "}"; }
}
