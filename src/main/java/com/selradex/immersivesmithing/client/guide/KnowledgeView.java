package com.selradex.immersivesmithing.client.guide;

import com.selradex.immersivesmithing.minigame.EquipmentClassifier;
import com.selradex.immersivesmithing.network.packet.KnowledgePacket;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.work.ProcessProfile;
import com.selradex.immersivesmithing.work.ProcessProfiles;
import com.selradex.immersivesmithing.work.ThermalProfile;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * What the book knows about the forge it is reading for: profiles, patterns,
 * and materials, as last installed from a {@link KnowledgePacket}.
 *
 * <p>Until a packet has been installed, {@link #available()} is false.</p>
 */
public final class KnowledgeView {

    /**
     * A material as the book presents it: what it is, where it comes from, and
     * what the forge does with it.
     */
    public record Material(
        ResourceLocation family,
        Component name,
        int tint,
        @Nullable ThermalProfile thermal,
        boolean requiresIgnition,
        @Nullable ResourceLocation fuelTag,
        float meltMultiplier,
        String upgradePolicy,
        List<KnowledgePacket.Source> sources,
        List<ResourceLocation> castItems) {
        @Nullable
        public ThermalProfile thermal() {
            return thermal;
        }

        @Nullable
        public ResourceLocation fuelTag() {
            return fuelTag;
        }
    }

    /**
     * -1 means nothing has been installed. install() writes this last, so a thread that reads a
     * generation of 0 or more also sees the maps written before it.
     */
    private static volatile int generation = -1;
    private static volatile Map<ResourceLocation, ProcessProfile> profiles = Map.of();
    private static volatile Map<ResourceLocation, ResourceLocation> patterns = Map.of();
    private static volatile Map<ResourceLocation, Material> materials = Map.of();

    private KnowledgeView() {}

    /**
     * Replaces the view with the contents of a pushed packet.
     */
    public static void install(KnowledgePacket packet) {
        // Profiles that fail to load are dropped. A repeated id replaces the earlier profile but
        // keeps its first position.
        Map<ResourceLocation, ProcessProfile> loadedProfiles = new LinkedHashMap<>();
        for (CompoundTag tag : packet.profiles()) {
            ProcessProfile profile = ProcessProfile.load(tag);
            if (profile != null) {
                loadedProfiles.put(profile.id(), profile);
            }
        }

        Map<ResourceLocation, Material> loadedMaterials = new LinkedHashMap<>();
        for (KnowledgePacket.Material m : packet.materials()) {
            ThermalProfile thermal = null;
            if (m.thermal() != null) {
                // Only RuntimeException is caught here, so other errors still propagate.
                try {
                    thermal = ThermalProfile.load(m.thermal());
                } catch (RuntimeException e) {
                    // A thermal NBT this client cannot read degrades to the
                    // default curve on the page rather than losing the material.
                    thermal = null;
                }
            }
            // A repeated family replaces the earlier material.
            loadedMaterials.put(m.family(), new Material(
                m.family(), m.name(), m.tint(), thermal, m.requiresIgnition(), m.fuelTag(),
                m.meltMultiplier(), m.upgradePolicy(), m.sources(), m.castItems()));
        }

        // Each field is swapped whole, so a reader sees an entire old or new map, never one half
        // built. The wrappers sit over local maps nothing else holds, while patterns is copied.
        profiles = Collections.unmodifiableMap(loadedProfiles);
        patterns = Map.copyOf(packet.patterns());
        materials = Collections.unmodifiableMap(loadedMaterials);
        // A negative generation from the packet leaves available() false even though the maps are
        // filled.
        generation = packet.generation();
    }

    /** Empties the view, so the next install starts from a clean slate. */
    public static void clear() {
        profiles = Map.of();
        patterns = Map.of();
        materials = Map.of();
        // Reset last, after the maps.
        generation = -1;
    }

    public static boolean available() {
        return generation >= 0;
    }

    public static int generation() {
        return generation;
    }

    // Reads are live, so installs are picked up mid-session.

    public static Map<ResourceLocation, ProcessProfile> profiles() {
        return profiles;
    }

    @Nullable
    public static ProcessProfile profile(@Nullable ResourceLocation id) {
        // Null is guarded before the lookup because the Map.of() held before an install throws on
        // get(null).
        return id == null ? null : profiles.get(id);
    }

    public static Map<ResourceLocation, ResourceLocation> patterns() {
        return patterns;
    }

    public static Map<ResourceLocation, Material> materials() {
        return materials;
    }

    @Nullable
    public static Material material(@Nullable ResourceLocation family) {
        return family == null ? null : materials.get(family);
    }

    /** The process a placement pattern stands for, if this forge knows the pattern. */
    @Nullable
    public static ProcessProfile forPattern(@Nullable ResourceLocation pattern) {
        // Both lookups are guarded for the same reason: patterns comes from Map.copyOf, which
        // throws on get(null).
        ResourceLocation id = pattern == null ? null : patterns.get(pattern);
        return id == null ? null : profiles.get(id);
    }

    /**
     * The process a recipe's output is worked by.
     */
    @Nullable
    public static ProcessProfile resolve(SmithingRecipe recipe) {
        // Before any install this gives null rather than a guessed generic profile.
        if (!available()) {
            return null;
        }
        ProcessProfile explicit = profile(recipe.processProfile());
        if (explicit != null) {
            return explicit;
        }
        ProcessProfile byPattern = forPattern(recipe.anvilPattern());
        if (byPattern != null) {
            return byPattern;
        }
        // Falls back to the pattern of the result's equipment class, then to
        // the generic profile.
        ProcessProfile byClass = forPattern(EquipmentClassifier.classify(recipe.result()));
        if (byClass != null) {
            return byClass;
        }
        // This is still null if the packet had no generic profile.
        return profile(ProcessProfiles.GENERIC_ID);
    }

    /** A heat curve for a family, falling back to the profile's, then the default. */
    public static ThermalProfile thermal(@Nullable ResourceLocation family,
                                         @Nullable ProcessProfile profile) {
        // Never returns null: a material's curve wins, then the profile's, then DEFAULT.
        Material material = material(family);
        if (material != null && material.thermal() != null) {
            return material.thermal();
        }
        if (profile != null && profile.heat() != null) {
            return profile.heat();
        }
        return ThermalProfile.DEFAULT;
    }
}
