// Stand-in for Minecraft 1.20.1's Advancement: an id and the names of its criteria (triggers are not modelled).
package net.minecraft.advancements;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final List<String> criteria;

    public Advancement(ResourceLocation id, List<String> criteria) {
        this.id = id;
        this.criteria = List.copyOf(criteria);
    }

    /** getId */
    public ResourceLocation m_138327_() {
        return id;
    }

    /** The criterion names, in file order. */
    public List<String> criteria() {
        return criteria;
    }
}
