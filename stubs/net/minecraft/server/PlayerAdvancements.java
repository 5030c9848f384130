// Stand-in for Minecraft 1.20.1's PlayerAdvancements: one player's progress, kept in memory.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;

public class PlayerAdvancements {
    private final Map<ResourceLocation, AdvancementProgress> progress = new HashMap<>();

    /** award: grants one criterion; true when it was newly granted */
    public boolean m_135988_(Advancement advancement, String criterion) {
        // This only marks the criterion, while the game's award also grants the rewards when the
        // advancement completes.
        return m_135996_(advancement).m_8196_(criterion);
    }

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement.m_138327_(), id -> new AdvancementProgress(advancement.criteria()));
    }
}
