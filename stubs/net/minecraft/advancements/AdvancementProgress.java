// Stand-in for Minecraft 1.20.1's AdvancementProgress: which criteria of one advancement a player has.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final List<String> criteria;
    private final Set<String> done = new LinkedHashSet<>();

    public AdvancementProgress(List<String> criteria) {
        this.criteria = List.copyOf(criteria);
    }

    /** isDone: every criterion granted (an advancement without criteria never completes) */
    public boolean m_8193_() {
        // Requires every criterion; in the game each requirement group needs only one of its
        // criteria done.
        return !criteria.isEmpty() && done.containsAll(criteria);
    }

    /** grantProgress: true when the criterion was newly granted */
    public boolean m_8196_(String criterion) {
        return criteria.contains(criterion) && done.add(criterion);
    }

    /** getRemainingCriteria */
    public Iterable<String> m_8219_() {
        List<String> out = new ArrayList<>(criteria);
        out.removeAll(done);
        return out;
    }
}
