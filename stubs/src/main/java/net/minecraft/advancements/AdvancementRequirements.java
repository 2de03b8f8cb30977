// Stand-in for Minecraft's AdvancementRequirements (not served by any registry): groups of criteria names; each group needs one done.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public record AdvancementRequirements(List<List<String>> requirements) {
    public static final AdvancementRequirements EMPTY = new AdvancementRequirements(List.of());

    public static AdvancementRequirements allOf(Collection<String> criteria) {
        List<List<String>> groups = new ArrayList<>();
        for (String criterion : criteria) groups.add(List.of(criterion));
        return new AdvancementRequirements(List.copyOf(groups));
    }

    public boolean test(Predicate<String> isDone) {
        if (requirements.isEmpty()) return false;
        for (List<String> group : requirements) {
            if (group.stream().noneMatch(isDone)) return false;
        }
        return true;
    }

    public int size() { return requirements.size(); }

    public boolean isEmpty() { return requirements.isEmpty(); }

    public Set<String> names() {
        Set<String> names = new LinkedHashSet<>();
        for (List<String> group : requirements) names.addAll(group);
        return names;
    }
}
