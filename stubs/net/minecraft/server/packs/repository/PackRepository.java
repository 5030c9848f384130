// Stand-in for Minecraft 1.20.1's PackRepository: the ids of the data packs that are selected.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PackRepository {
    private final List<String> selected = new ArrayList<>(List.of("vanilla", "mod_resources"));

    public synchronized Collection<String> m_10523_() {
        return List.copyOf(selected);
    }

    /** Selects exactly these packs, in order. */
    public synchronized void setSelected(Collection<String> ids) {
        // Unknown ids are kept here; the game drops unavailable packs.
        selected.clear();
        selected.addAll(ids);
    }
}
