package com.selradex.immersivesmithing.work;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selradex.immersivesmithing.ImmersiveSmithing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;

import org.jetbrains.annotations.Nullable;

/**
 * Reloadable source of process graphs.
 *
 * <p>The {@code generic} profile is synthesized here: when nothing overrides it, recipes
 * get a neutral graph, and a pack can replace it by name like any other profile.
 */
public final class ProcessProfiles {
    /** Id of the fallback profile. */
    public static final ResourceLocation GENERIC_ID = ImmersiveSmithing.id("generic");

    /** Compiled-in fallback, used when no loaded profile is named {@code generic}. */
    public static final ProcessProfile GENERIC = new ProcessProfile(
            GENERIC_ID, GENERIC_ID, null,
            List.of(
                    new ProcessProfile.Operation("rough_out", "body", ProcessProfile.Kind.DRAW, 500, 2, ProcessProfile.Face.FRONT,
                            0.0f, 0.6f, -0.5f, 0.5f, List.of()),
                    new ProcessProfile.Operation("form_end", "end", ProcessProfile.Kind.SHAPE, 400, 1, ProcessProfile.Face.FRONT,
                            0.6f, 1.0f, -0.5f, 0.5f, List.of()),
                    new ProcessProfile.Operation("dress", "surface", ProcessProfile.Kind.FINISH, 300, 1, ProcessProfile.Face.BACK,
                            0.0f, 1.0f, -0.5f, 0.5f, List.of("rough_out"))),
            60, 650, List.of(), List.of());

    /**
     * The map starts with only the compiled-in generic, so lookups work before the first reload.
     * Each map is replaced whole and never mutated, and volatile publishes the new one to other
     * threads.
     */
    private static volatile Map<ResourceLocation, ProcessProfile> profiles = Map.of(GENERIC_ID, GENERIC);
    /** Pattern id to the profile that owns it, built once per reload with the conflict rule applied. */
    private static volatile Map<ResourceLocation, ResourceLocation> byPattern = Map.of();
    private static volatile List<String> problems = List.of();

    /** Never null: unknown ids degrade to {@link #generic()}. */
    public static ProcessProfile get(@Nullable ResourceLocation id) {
        // A null id and an unknown id both fall back to generic.
        ProcessProfile profile = id == null ? null : profiles.get(id);
        return profile != null ? profile : generic();
    }

    /** Resolve without degrading; null when the id is unknown. */
    @Nullable
    public static ProcessProfile find(@Nullable ResourceLocation id) {
        return id == null ? null : profiles.get(id);
    }

    public static ProcessProfile generic() {
        // A loaded profile named generic replaces the built-in one. install always adds GENERIC
        // when none was loaded.
        ProcessProfile profile = profiles.get(GENERIC_ID);
        return profile != null ? profile : GENERIC;
    }

    /** The profile that owns a pattern, or null. */
    @Nullable
    public static ProcessProfile forPattern(@Nullable ResourceLocation pattern) {
        // The lookup goes through the pattern map, so only the owner that won a contested pattern
        // is returned.
        ResourceLocation id = pattern == null ? null : byPattern.get(pattern);
        return id == null ? null : profiles.get(id);
    }

    public static Map<ResourceLocation, ProcessProfile> all() {
        return profiles;
    }

    public static Map<ResourceLocation, ResourceLocation> patternMap() {
        return byPattern;
    }

    public static List<String> problems() {
        return problems;
    }

    // Reload

    public static final class Loader extends SimpleJsonResourceReloadListener {
        private static final Gson GSON = new GsonBuilder().create();
        private final ICondition.IContext context;

        public Loader(ICondition.IContext context) {
            // Files are read from immersive_smithing/process_profiles in every namespace.
            super(GSON, "immersive_smithing/process_profiles");
            this.context = context;
        }

        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                             ProfilerFiller profiler) {
            Map<ResourceLocation, ProcessProfile> loaded = new LinkedHashMap<>();
            List<String> errors = new ArrayList<>();
            // TreeMap: files are processed in name order.
            for (Map.Entry<ResourceLocation, JsonElement> entry : new TreeMap<>(files).entrySet()) {
                // A runtime failure in one file is recorded, and the remaining files still load.
                // The failed id then resolves to generic through get.
                try {
                    JsonObject json = GsonHelper.m_13918_(entry.getValue(), "process profile");
                    // Files whose conditions fail are skipped silently and are not reported as
                    // problems.
                    if (!CraftingHelper.processConditions(json, "conditions", context)) continue;
                    loaded.put(entry.getKey(), ProcessProfile.fromJson(entry.getKey(), json));
                } catch (RuntimeException e) {
                    errors.add(entry.getKey() + ": " + e.getMessage());
                }
            }
            install(loaded, errors);
            ImmersiveSmithing.LOGGER.debug("Loaded {} process profiles", loaded.size());
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                               ProfilerFiller profiler) {
            apply(files, manager, profiler);
        }
    }

    /** Swaps in a freshly loaded set of profiles and logs every problem found. */
    static void install(Map<ResourceLocation, ProcessProfile> loaded, List<String> errors) {
        Map<ResourceLocation, ProcessProfile> next = new LinkedHashMap<>(loaded);
        // putIfAbsent lets a loaded generic win over the compiled-in one.
        next.putIfAbsent(GENERIC_ID, GENERIC);

        // First id wins, and the conflict is reported.
        Map<ResourceLocation, ResourceLocation> patterns = new LinkedHashMap<>();
        // Parse errors come first, then pattern conflicts. Each reload replaces the previous list
        // entirely.
        List<String> problems = new ArrayList<>(errors);
        // Iterating in sorted profile-id order makes "first" deterministic: the lexicographically
        // smallest owner keeps a contested pattern.
        for (ProcessProfile profile : new TreeMap<>(next).values()) {
            for (ResourceLocation pattern : profile.patterns()) {
                ResourceLocation previous = patterns.putIfAbsent(pattern, profile.id());
                if (previous != null) {
                    problems.add(profile.id() + ": pattern " + pattern + " is already covered by "
                            + previous + "; ignored here");
                }
            }
        }

        // Both maps are fully built before they are published.
        profiles = Collections.unmodifiableMap(next);
        byPattern = Collections.unmodifiableMap(patterns);
        ProcessProfiles.problems = List.copyOf(problems);
        for (String problem : problems) ImmersiveSmithing.LOGGER.error("Immersive Smithing process profile {}", problem);
    }

    private ProcessProfiles() {}
}
