/*
 * Holds workpiece visual profiles loaded from the JSON resources under
 * immersive_smithing/workpiece_profiles and serves them by id. Each reload builds a fresh map,
 * skipping any file whose parse throws, then swaps in an immutable copy and bumps a generation
 * counter so readers can tell the set changed.
 */
package com.selradex.immersivesmithing.client.work;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.selradex.immersivesmithing.ImmersiveSmithing;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;

/** Reloadable workpiece visual profiles, keyed by profile id. */
public final class WorkpieceVisuals extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Replaced as a whole on each reload, never mutated in place; volatile so readers on other
     * threads see the newly published map.
     */
    private static volatile Map<ResourceLocation, WorkpieceVisual> visuals = Map.of();
    /**
     * Incremented after every reload, even one where no file parsed, so a caller that cached this
     * value can compare it to detect a new profile set.
     */
    private static volatile int generation;

    public WorkpieceVisuals() {
        super(GSON, "immersive_smithing/workpiece_profiles");
    }

    /**
     * Resolves in three steps: the exact id, then the loaded generic profile, then
     * WorkpieceVisual.fallback built for the requested id, or for the generic id when id is null.
     */
    public static WorkpieceVisual get(@Nullable ResourceLocation id) {
        WorkpieceVisual visual = id == null ? null : visuals.get(id);
        if (visual != null) {
            return visual;
        }
        visual = visuals.get(ImmersiveSmithing.id("generic"));
        return visual != null ? visual : WorkpieceVisual.fallback(id != null ? id : ImmersiveSmithing.id("generic"));
    }

    /** Whether a profile with this id is loaded. */
    public static boolean has(ResourceLocation id) {
        return visuals.containsKey(id);
    }

    public static int generation() {
        return generation;
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Filled locally so one bad file is only logged and skipped, and lookups never observe a
        // half-built map.
        Map<ResourceLocation, WorkpieceVisual> next = new HashMap<>();
        files.forEach((id, json) -> {
            try {
                next.put(id, WorkpieceVisual.fromJson(id, GsonHelper.m_13918_(json, "workpiece profile")));
            } catch (RuntimeException e) {
                ImmersiveSmithing.LOGGER.error("Ignoring workpiece profile {}: {}", id, e.getMessage());
            }
        });
        visuals = Map.copyOf(next);
        generation++;
    }
}
