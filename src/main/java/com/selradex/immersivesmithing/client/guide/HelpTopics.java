/*
 * Maps in-world smithing situations to guide pages, each described by a Topic record: failure
 * message keys, the targeted part of a station, the station kind, and the process of a workpiece
 * on an anvil. A static block fills an insertion-ordered map from failure keys to topics through
 * failure(). forStation tries that map first, then forPart, then a default for each station kind.
 * Anvil cases branch on the workpiece: a quenched piece goes to fitting, and any other piece goes
 * through forProfile, which prefers a bundled lesson and otherwise selects the process in
 * ProcessBrowser and points at the browser page.
 */
package com.selradex.immersivesmithing.client.guide;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.client.work.WorkTargets;
import com.selradex.immersivesmithing.guide.Lessons;
import com.selradex.immersivesmithing.work.WorkLeases;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * One table from in-world situation to the page that teaches it.
 *
 * <p>Failures are plain translation keys, the same id as the lang key.
 * {@link #all()} lists every topic the table can give.</p>
 */
public final class HelpTopics {

    /**
     * A topic is a namespaced entry id plus an optional anchor and lesson. page() does not store a
     * number; it asks GuideAnchors for the entry and anchor on every call.
     */
    public record Topic(ResourceLocation entry, @Nullable String anchor, @Nullable Lessons lesson) {
        public int page() {
            return GuideAnchors.page(entry, anchor);
        }

        @Nullable
        public String anchor() {
            return anchor;
        }

        @Nullable
        public Lessons lesson() {
            return lesson;
        }
    }

    /**
     * The entry is given relative to the mod namespace and made into a full id by
     * ImmersiveSmithing.id.
     */
    private static Topic topic(String entry, @Nullable String anchor, @Nullable Lessons lesson) {
        return new Topic(ImmersiveSmithing.id(entry), anchor, lesson);
    }

    // The fixed pages.
    public static final Topic WORK_VIEWS = topic("help/work_views", "help", Lessons.WORK_VIEWS_AND_CONTROLS);
    public static final Topic PATTERN_BOOK = topic("forge/pattern_book", "find", Lessons.PLAN_COMMIT_CANCEL);
    public static final Topic CASTING = topic("forge/casting", "cast", Lessons.RECYCLE_AND_CAST);
    public static final Topic MAKERS_MARK = topic("finished/makers_mark", "engrave", Lessons.QUALITY_AND_MARK);

    /**
     * The private topics below can only be reached through the lookup methods and all(). Several
     * share one entry and differ only by anchor; FORGE, FORGE_LOAD and FORGE_BREAKING all open
     * forge/smiths_forge at different places.
     */
    private static final Topic FORGE = topic("forge/smiths_forge", "parts", Lessons.FORGE_TARGETS);
    private static final Topic FORGE_LOAD = topic("forge/smiths_forge", "load", Lessons.FORGE_TARGETS);
    private static final Topic FORGE_BREAKING = topic("forge/smiths_forge", "breaking", Lessons.RECYCLE_AND_CAST);
    private static final Topic FUEL = topic("forge/fuels_and_ignition", "fuel", Lessons.FUEL_AND_IGNITION);
    private static final Topic LAVA = topic("forge/fuels_and_ignition", "lava", Lessons.FUEL_AND_IGNITION);
    private static final Topic FUEL_RECOVER = topic("forge/fuels_and_ignition", "recover", Lessons.FUEL_AND_IGNITION);
    private static final Topic COMMIT = topic("forge/pattern_book", "commit", Lessons.PLAN_COMMIT_CANCEL);
    private static final Topic PLAN = topic("forge/pattern_book", "plan", Lessons.PLAN_COMMIT_CANCEL);
    private static final Topic AIR = topic("forge/heating_the_billet", "air", Lessons.EVEN_HEAT);
    private static final Topic EVEN_HEAT = topic("forge/heating_the_billet", "even", Lessons.EVEN_HEAT);
    private static final Topic HEAT_BANDS = topic("forge/heating_the_billet", "bands", Lessons.OVERHEAT_AND_SCALE);
    private static final Topic TONGS = topic("first_workshop/smithing_tongs", "carry", Lessons.DRAW_AND_TRANSPORT);
    private static final Topic DROPPED = topic("first_workshop/smithing_tongs", "dropped", Lessons.INTERRUPTED_WORK);

    private static final Topic ANVIL = topic("anvil/smiths_anvil", "place", Lessons.ANVIL_BASICS);
    private static final Topic MARKS = topic("anvil/shaping", "marks", Lessons.ANVIL_BASICS);
    private static final Topic REHEAT = topic("anvil/shaping", "heat", Lessons.TURN_AND_REHEAT);
    private static final Topic BLOWS = topic("anvil/shaping", "blows", Lessons.MARKS_AND_RECOVERY);
    private static final Topic FLIP = topic("anvil/shaping", "flip", Lessons.TURN_AND_REHEAT);
    private static final Topic ORDER = topic("anvil/shaping", "order", Lessons.ANVIL_BASICS);
    private static final Topic TROUGH_FILL = topic("anvil/smiths_trough", "fill", Lessons.QUENCH);
    private static final Topic QUENCH = topic("anvil/smiths_trough", "quench", Lessons.QUENCH);
    private static final Topic QUENCH_INTERRUPTED = topic("anvil/smiths_trough", "interrupt", Lessons.QUENCH_INTERRUPTIONS);
    private static final Topic AFTER_QUENCH = topic("anvil/fitting", "after", Lessons.FITTING);
    private static final Topic FIT = topic("anvil/fitting", "fit", Lessons.FITTING);

    private static final Topic GRINDSTONE = topic("finished/smiths_grindstone", "rest", Lessons.GRINDSTONE);
    private static final Topic WHEEL = topic("finished/smiths_grindstone", "wheel", Lessons.GRINDSTONE);
    private static final Topic GRINDSTONE_TAKE = topic("finished/smiths_grindstone", "take", Lessons.GRINDSTONE);
    private static final Topic FAULTY = topic("finished/faulty_equipment", "recover", Lessons.RECYCLE_AND_CAST);

    private static final Topic FAMILY = topic("materials/material_families", "family", Lessons.MATERIALS_AND_UNITS);
    private static final Topic RECIPES = topic("help/troubleshooting", "recipe", Lessons.RECIPE_ROUTES);
    private static final Topic NOTHING_TO_COMMIT = topic("help/troubleshooting", "commit", Lessons.PLAN_COMMIT_CANCEL);
    private static final Topic DIMMED = topic("help/troubleshooting", "dimmed", Lessons.PLAN_COMMIT_CANCEL);
    private static final Topic BUSY = topic("help/troubleshooting", "busy", Lessons.SHARED_WORKSHOP);
    private static final Topic TOO_FAR = topic("help/work_views", "views", Lessons.WORK_VIEWS_AND_CONTROLS);
    /**
     * forProfile uses only the entry and anchor of BROWSER. It takes the lesson from
     * LessonMappings, so the lesson given here never reaches that path.
     */
    private static final Topic BROWSER = topic("atlas/overview", "browser", Lessons.ANVIL_BASICS);

    /**
     * Failure messages, by the lang key they are sent under.
     */
    private static final Map<String, Topic> FAILURES = new LinkedHashMap<>();

    static {
        // Most keys are stored without the "message.immersive_smithing." prefix, because
        // forFailure strips it before looking a key up. The two screen keys under DIMMED do not
        // carry that prefix, so they are stored and matched whole. Insertion order is kept, and it
        // is the order failures() and all() return.
        failure(BUSY,
            "station_in_use", "station_protected",
            "job_owned", "job_in_progress", "job_unreadable");
        failure(TOO_FAR,
            "too_far", "no_work_view", "no_room_for_view", "camera_unavailable", "station_changed");
        failure(TONGS, "tongs_needed", "empty_tongs_needed");
        failure(DROPPED, "workpiece_unreadable");
        failure(FORGE_LOAD, "forge_empty", "fuel_goes_below", "metal_goes_above");
        failure(FORGE_BREAKING, "empty_forge_before_breaking");
        failure(FUEL, "not_fuel");
        failure(LAVA, "no_lava_to_take");
        failure(FUEL_RECOVER, "cannot_extract_while_heating", "cannot_extract_burning_fuel");
        failure(FAMILY, "result.not_metal", "plan_wrong_metal");
        failure(DIMMED,
            "not_enough_metal_now", "missing_auxiliary_now",
            "screen.immersive_smithing.forge.needs_component",
            "screen.immersive_smithing.forge.needs_more");
        failure(NOTHING_TO_COMMIT, "no_billet");
        failure(HEAT_BANDS, "billet_not_ready");
        failure(REHEAT, "nothing_to_reheat", "too_cold_reheat", "rest_occupied", "nothing_to_place");
        failure(MARKS, "hammer_needed", "hammer_first", "work_first");
        failure(ANVIL, "anvil_empty", "anvil_occupied");
        failure(BLOWS, "overworked");
        failure(FLIP, "flip_to_reach");
        failure(QUENCH,
            "nothing_to_quench", "use_tongs_to_quench", "trough_only_workpieces",
            "trough_busy", "reheat_before_quench");
        failure(TROUGH_FILL, "trough_not_enough_water", "trough_full", "trough_empty");
        failure(AFTER_QUENCH, "already_quenched", "finish_quench_first");
        failure(FIT, "inventory_full_collect");
        failure(WHEEL, "grindstone_no_xp", "grindstone_maxed");
        failure(GRINDSTONE, "grindstone_help", "grindstone_occupied", "grindstone_disabled");
        failure(FAULTY, "grindstone_faulty");
        failure(MAKERS_MARK,
            "sign_piece_changed", "sign_not_yours", "sign_faulty", "sign_already");
        failure(RECIPES, "result_unavailable");
    }

    /**
     * Each key is put separately. If a key is listed twice, the later call wins and the topic from
     * the earlier call is lost.
     */
    private static void failure(Topic topic, String... keys) {
        for (String key : keys) {
            FAILURES.put(key, topic);
        }
    }

    private HelpTopics() {}

    // ===== lookups ============================================================

    /**
     * The page a failure under this translation key points at, if any.
     * Unmapped keys yield {@code null}, never a guessed page.
     */
    @Nullable
    public static Topic forFailure(@Nullable String translationKey) {
        // Returning null here lets forStation pass an absent failure key straight through.
        if (translationKey == null) {
            return null;
        }
        // Example: "message.immersive_smithing.too_far" becomes "too_far" and maps to TOO_FAR.
        // "screen.immersive_smithing.forge.needs_more" does not start with the prefix, so it is
        // looked up unchanged and maps to DIMMED. An unmapped key gives null.
        String prefix = "message.immersive_smithing.";
        return FAILURES.get(translationKey.startsWith(prefix)
            ? translationKey.substring(prefix.length()) : translationKey);
    }

    /**
     * The page for what a station is showing or failing to do. A known failure
     * wins over the part and the station, because it names the exact thing
     * that could not happen.
     *
     * @param failureKey a prompt or denial translation key when there is one
     */
    public static Topic forStation(WorkLeases.Station kind, @Nullable BlockEntity be,
            @Nullable WorkTargets.Kind part, @Nullable String failureKey) {
        // The order of steps sets the priority: first a mapped failure, then the targeted part,
        // then the default for the station kind.
        Topic failure = forFailure(failureKey);
        if (failure != null) {
            return failure;
        }
        // If the part yields no topic, the lookup falls through to the default for the station
        // kind rather than returning null.
        if (part != null) {
            Topic topic = forPart(part, be);
            if (topic != null) {
                return topic;
            }
        }
        // A forge with a job goes to the even-heat section, and an idle forge goes to its parts
        // overview. A trough holding something goes to the interruption section, and an empty one
        // to quenching. An anvil is decided by its workpiece.
        return switch (kind) {
            case FORGE -> be instanceof SmithsForgeBlockEntity forge && forge.job() != null
                ? EVEN_HEAT : FORGE;
            case ANVIL -> anvil(be);
            case TROUGH -> be instanceof SmithsTroughBlockEntity trough && trough.occupied()
                ? QUENCH_INTERRUPTED : QUENCH;
            case GRINDSTONE -> GRINDSTONE;
        };
    }

    /** What a targeted part of a station points at. */
    @Nullable
    private static Topic forPart(WorkTargets.Kind part, @Nullable BlockEntity be) {
        // Several parts share a topic. SOCKET and OUTPUT both lead to fitting, and PIECE and PLACE
        // both lead to anvil placement. OPERATION depends on what is on the anvil.
        return switch (part) {
            case BELLOWS -> AIR;
            case BILLET -> EVEN_HEAT;
            case DRAW -> HEAT_BANDS;
            case COMMIT -> COMMIT;
            case BOOK -> PLAN;
            case REST -> REHEAT;
            case OPERATION -> anvil(be);
            case SOCKET, OUTPUT -> FIT;
            case PIECE, PLACE -> ANVIL;
            case WATER -> QUENCH;
            case WHEEL -> WHEEL;
            case TAKE -> GRINDSTONE_TAKE;
        };
    }

    /**
     * No block entity, a block entity that is not an anvil, or an empty anvil all give ANVIL. A
     * quenched piece gives FIT. Any other piece gives the page for its process profile id.
     */
    private static Topic anvil(@Nullable BlockEntity be) {
        if (be instanceof SmithsAnvilBlockEntity anvil && anvil.workpiece() != null) {
            WorkpieceData piece = anvil.workpiece();
            if (piece.stage().quenched()) {
                return FIT;
            }
            return forProfile(piece.process().profile.id());
        }
        return ANVIL;
    }

    /**
     * The page for a process being worked on, whether or not an anvil is nearby
     * to show it on.
     */
    public static Topic forProfile(ResourceLocation profile) {
        // A process with a bundled lesson opens that lesson's own entry with no anchor, and the
        // browser selection is left alone.
        Lessons atlas = Lessons.forProfile(profile);
        if (atlas != null) {
            return new Topic(atlas.entryId(), null, atlas);
        }
        // Processes without a bundled lesson open the browser, selected on the
        // process itself.
        ProcessBrowser.select(profile);
        // Selection happens before the topic is returned, even if the caller never opens the page.
        // lessonFor checks bundled lessons first, but that check has already failed here, so only
        // modpack mappings can match. Without a mapping the lesson is general(), which is
        // ANVIL_BASICS.
        Lessons mapped = LessonMappings.lessonFor(profile);
        return new Topic(BROWSER.entry(), BROWSER.anchor(),
            mapped != null ? mapped : LessonMappings.general());
    }

    // ===== enumeration ========================================================

    /** The failure table, keyed as sent. Read-only. */
    public static Map<String, Topic> failures() {
        // The map is wrapped, not copied, so readers see the live table but cannot change it.
        return Collections.unmodifiableMap(FAILURES);
    }

    /**
     * Failure topics come first, one for each key, so duplicates are not removed; BUSY appears
     * five times because five keys map to it. The fixed list follows and repeats some of those
     * topics. Topics that forProfile builds on each call are not part of this list.
     */
    public static List<Topic> all() {
        List<Topic> out = new ArrayList<>(FAILURES.values());
        out.addAll(List.of(
            WORK_VIEWS, PATTERN_BOOK, CASTING, MAKERS_MARK, FORGE, EVEN_HEAT, AIR, HEAT_BANDS,
            COMMIT, PLAN, REHEAT, MARKS, ORDER, FIT, ANVIL, QUENCH, QUENCH_INTERRUPTED,
            WHEEL, GRINDSTONE, GRINDSTONE_TAKE, BROWSER));
        return out;
    }
}
