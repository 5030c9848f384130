/*
 * Catalogue of smithing lessons, each tying a workshop component and a guide topic to a guide
 * entry path, with an optional profile string that marks shape-atlas lessons. Identifiers are
 * derived from constant names: the lowercased name gives the lesson id, and ImmersiveSmithing.id
 * turns that id, the entry path, or a "lesson/" path into resource locations. Static lookups
 * resolve a lesson from an id string or from a profile location. The profile field splits the
 * constants into atlas and catalogue lists.
 */
package com.selradex.immersivesmithing.guide;

import com.selradex.immersivesmithing.ImmersiveSmithing;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Curated lesson catalogue. Each lesson names the guide topic it appears under
 * and its guide entry; {@link #profile} maps atlas scenes onto profile forms.
 */
public enum Lessons {
    /**
     * Entry paths need not be unique: FIRST_WORKSHOP and FIRST_SWORD share one, as do several
     * later pairs. Every constant up to EPIC_KNIGHTS_UPGRADES has a null profile, so all of them
     * land in catalog().
     */
    FIRST_WORKSHOP(Component.FORGE, Topic.FIRST_WORKSHOP, "first_workshop/getting_started", null),
    FIRST_SWORD(Component.FORGE, Topic.FIRST_WORKSHOP, "first_workshop/getting_started", null),
    FORGE_TARGETS(Component.FORGE, Topic.FORGE, "forge/smiths_forge", null),
    FUEL_AND_IGNITION(Component.FORGE, Topic.FORGE, "forge/fuels_and_ignition", null),
    MATERIALS_AND_UNITS(Component.FORGE, Topic.FORGE, "materials/material_families", null),
    PLAN_COMMIT_CANCEL(Component.FORGE, Topic.FORGE, "forge/pattern_book", null),
    EVEN_HEAT(Component.FORGE, Topic.FORGE, "forge/heating_the_billet", null),
    OVERHEAT_AND_SCALE(Component.FORGE, Topic.RECOVERY, "forge/heating_the_billet", null),
    DRAW_AND_TRANSPORT(Component.TONGS, Topic.FORGE, "first_workshop/smithing_tongs", null),
    ANVIL_BASICS(Component.ANVIL, Topic.SHAPING, "anvil/smiths_anvil", null),
    TURN_AND_REHEAT(Component.ANVIL, Topic.SHAPING, "anvil/shaping", null),
    MARKS_AND_RECOVERY(Component.ANVIL, Topic.RECOVERY, "anvil/shaping", null),
    QUENCH(Component.TROUGH, Topic.QUENCHING_AND_FITTING, "anvil/smiths_trough", null),
    QUENCH_INTERRUPTIONS(Component.TROUGH, Topic.RECOVERY, "anvil/smiths_trough", null),
    FITTING(Component.ANVIL, Topic.QUENCHING_AND_FITTING, "anvil/fitting", null),
    GRINDSTONE(Component.GRINDSTONE, Topic.REFINEMENT, "finished/smiths_grindstone", null),
    QUALITY_AND_MARK(Component.ANVIL, Topic.REFINEMENT, "finished/equipment_quality", null),
    RECYCLE_AND_CAST(Component.FORGE, Topic.RECOVERY, "finished/reforging", null),
    TOOL_TIERS(Component.HAMMER, Topic.FIRST_WORKSHOP, "first_workshop/tool_tiers", null),
    WORK_VIEWS_AND_CONTROLS(Component.ANVIL, Topic.FIRST_WORKSHOP, "help/work_views", null),
    SHARED_WORKSHOP(Component.ANVIL, Topic.RECOVERY, "help/troubleshooting", null),
    INTERRUPTED_WORK(Component.TONGS, Topic.RECOVERY, "first_workshop/smithing_tongs", null),
    AUTOMATION_BOUNDARIES(Component.FORGE, Topic.FORGE, "materials/automation", null),
    RECIPE_ROUTES(Component.GUIDE, Topic.FIRST_WORKSHOP, "materials/modded_equipment", null),
    NETHERITE(Component.FORGE, Topic.FORGE, "materials/netherite", null),
    EPIC_KNIGHTS_UPGRADES(Component.GUIDE, Topic.FORGE, "materials/epic_knights", null),
    /**
     * Atlas constants carry a profile equal to the last segment of their entry path. forProfile
     * matches on that string, so each profile must stay distinct or the earliest constant wins.
     */
    ATLAS_STRAIGHT_BLADE(Component.WORKPIECE, Topic.SHAPING, "atlas/straight_blade", "straight_blade"),
    ATLAS_SHORT_BLADE(Component.WORKPIECE, Topic.SHAPING, "atlas/short_blade", "short_blade"),
    ATLAS_CURVED_BLADE(Component.WORKPIECE, Topic.SHAPING, "atlas/curved_blade", "curved_blade"),
    ATLAS_CURVED_THROWN(Component.WORKPIECE, Topic.SHAPING, "atlas/curved_thrown", "curved_thrown"),
    ATLAS_POLEARM_HEAD(Component.WORKPIECE, Topic.SHAPING, "atlas/polearm_head", "polearm_head"),
    ATLAS_CHOPPING_HEAD(Component.WORKPIECE, Topic.SHAPING, "atlas/chopping_head", "chopping_head"),
    ATLAS_PICK_HEAD(Component.WORKPIECE, Topic.SHAPING, "atlas/pick_head", "pick_head"),
    ATLAS_HAMMER_HEAD(Component.WORKPIECE, Topic.SHAPING, "atlas/hammer_head", "hammer_head"),
    ATLAS_DIGGING_PLATE(Component.WORKPIECE, Topic.SHAPING, "atlas/digging_plate", "digging_plate"),
    ATLAS_ARMOR_PLATE(Component.WORKPIECE, Topic.SHAPING, "atlas/armor_plate", "armor_plate"),
    ATLAS_SHIELD_HARDWARE(Component.WORKPIECE, Topic.SHAPING, "atlas/shield_hardware", "shield_hardware"),
    ATLAS_RANGED_HARDWARE(Component.WORKPIECE, Topic.SHAPING, "atlas/ranged_hardware", "ranged_hardware"),
    ATLAS_GENERIC(Component.WORKPIECE, Topic.SHAPING, "atlas/generic", "generic");

    /** The workshop component a lesson belongs to. */
    public enum Component {
        FORGE, ANVIL, TROUGH, GRINDSTONE, TONGS, HAMMER, WORKPIECE, GUIDE
    }

    /**
     * Each topic's id comes from its lowercased name, so QUENCHING_AND_FITTING becomes
     * "quenching_and_fitting"; renaming a constant changes its id.
     */
    public enum Topic {
        FIRST_WORKSHOP,
        FORGE,
        SHAPING,
        QUENCHING_AND_FITTING,
        REFINEMENT,
        RECOVERY;

        /** The guide-topic id. */
        public ResourceLocation id() {
            return ImmersiveSmithing.id(name().toLowerCase(Locale.ROOT));
        }
    }

    public final Component component;
    public final Topic topic;
    /** Guide-relative entry path, e.g. {@code anvil/shaping}. */
    public final String entry;
    /**
     * Null marks a catalogue lesson; non-null marks an atlas lesson, and atlas(), catalog() and
     * forProfile all test this field.
     */
    @Nullable
    public final String profile;

    Lessons(Component component, Topic topic, String entry, @Nullable String profile) {
        this.component = component;
        this.topic = topic;
        this.entry = entry;
        this.profile = profile;
    }

    /**
     * Lowercases the constant name with the root locale so the result does not vary with the
     * system locale; TURN_AND_REHEAT gives "turn_and_reheat". byId depends on this exact form.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public ResourceLocation sceneId() {
        return ImmersiveSmithing.id(id());
    }

    /**
     * Adds a "lesson/" prefix to the id, so TURN_AND_REHEAT yields the path
     * "lesson/turn_and_reheat".
     */
    public ResourceLocation tagId() {
        return ImmersiveSmithing.id("lesson/" + id());
    }

    /**
     * Built from the entry path, so lessons that share an entry also share this id.
     */
    public ResourceLocation entryId() {
        return ImmersiveSmithing.id(entry);
    }

    /** True when the lesson depends on an optional integration to make sense. */
    public boolean conditional() {
        // Only EPIC_KNIGHTS_UPGRADES is treated as conditional.
        return this == EPIC_KNIGHTS_UPGRADES;
    }

    /**
     * Linear scan with an exact, case-sensitive match: "turn_and_reheat" resolves, but
     * "TURN_AND_REHEAT", an unknown id, or null all return null.
     */
    public static @Nullable Lessons byId(@Nullable String id) {
        if (id == null) return null;
        for (Lessons lesson : values()) {
            if (lesson.id().equals(id)) {
                return lesson;
            }
        }
        return null;
    }

    /** The atlas lesson that introduces given profile, or null. */
    public static @Nullable Lessons forProfile(@Nullable ResourceLocation profile) {
        // Rejects null, and any location whose m_135827_ is not "immersive_smithing", before
        // scanning.
        if (profile == null || !profile.m_135827_().equals("immersive_smithing")) return null;
        for (Lessons lesson : values()) {
            // equals is called on the location's string, so the null profile of a catalogue lesson
            // simply fails to match instead of throwing.
            if (profile.m_135815_().equals(lesson.profile)) {
                return lesson;
            }
        }
        return null;
    }

    /** All shape-atlas lessons in declaration order. */
    public static List<Lessons> atlas() {
        // atlas() and catalog() use opposite tests on profile, so together they partition values()
        // and keep declaration order. Stream.toList returns an unmodifiable list.
        return Arrays.stream(values()).filter(l -> l.profile != null).toList();
    }

    /** All catalogue (non-atlas) lessons. */
    public static List<Lessons> catalog() {
        return Arrays.stream(values()).filter(l -> l.profile == null).toList();
    }
}
