/*
 * Collects the decisions of one smithing-data rebuild and renders them as text. Callers record
 * selectors, config problems and notes. Every recipe decision goes through decide, which stores it
 * in RecipeDecisions and also remembers its output item. summary, lines and write then read that
 * state back, grouped by output in registry-id order. Nothing is ever cleared, so each rebuild
 * needs a fresh report.
 */
package com.selradex.immersivesmithing.recipe;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * What one rebuild of the smithing data decided, and why: the config selectors in force and their
 * problems, notes, and every recipe decision by output. Written by {@code /immersivesmithing report}.
 */
public final class CompatibilityReport {
    /**
     * Insertion-ordered and deduplicated, so the report lists each selector once, in the order it
     * was first recorded.
     */
    private final Set<String> selectors = new LinkedHashSet<>();
    private final List<String> selectorProblems = new ArrayList<>();
    private final List<String> notes = new ArrayList<>();
    private final Map<ResourceLocation, String> retained = new LinkedHashMap<>();
    private final RecipeDecisions decisions = new RecipeDecisions();
    private final Set<Item> outputs = new LinkedHashSet<>();

    /** A config selector that is in force. */
    public void selector(String selector) {
        selectors.add(selector);
    }

    /** A config entry that was ignored, with why. */
    public void selectorProblem(String problem) {
        selectorProblems.add(problem);
    }

    public void note(String note) {
        notes.add(note);
    }

    /** A smithing recipe that does not take part, with why and the selector responsible, if any. */
    public void invalidRecipe(SmithingRecipe recipe, String reason, @Nullable String selector) {
        // The recipe's own id serves as the source. Automatic recipes are marked as such and the
        // rest as explicit, and no forge recipe is named because none was installed.
        decide(new RecipeDecisions.Decision(recipe.resultItem(), recipe.m_6423_(),
                recipe.isAuto() ? RecipeDecisions.Origin.AUTOMATIC : RecipeDecisions.Origin.EXPLICIT,
                RecipeDecisions.Outcome.INACTIVE, null, reason, selector));
    }

    /** A native recipe that stays as it is, with why. */
    public void retained(ResourceLocation sourceId, Item output, String reason) {
        // putIfAbsent keeps the first reason per id, but a decision is still added on every call.
        // So one source kept by two forge recipes appears twice in the listing and the counts.
        retained.putIfAbsent(sourceId, reason);
        decide(new RecipeDecisions.Decision(output, sourceId, RecipeDecisions.Origin.NATIVE,
                RecipeDecisions.Outcome.KEPT, null, reason, null));
    }

    /** The reasons the output's smithing recipes were found inactive. */
    public List<String> inactiveFor(Item item) {
        // Takes every decision for the item, native and forge alike, and keeps only the reasons of
        // the inactive ones, in the order RecipeDecisions returns them.
        return decisions.decisionsFor(item).stream()
                .filter(d -> d.outcome() == RecipeDecisions.Outcome.INACTIVE)
                .map(RecipeDecisions.Decision::reason).toList();
    }

    public RecipeDecisions decisions() {
        return decisions;
    }

    /**
     * The entry point for every decision. The output set it fills is what summary and lines walk,
     * so a decision added straight to decisions() without this call would be neither listed nor
     * counted.
     */
    void decide(RecipeDecisions.Decision decision) {
        decisions.add(decision);
        outputs.add(decision.output());
    }

    /** Retained native recipe id -> reason; the first reason recorded wins. */
    Map<ResourceLocation, String> retainedRecipes() {
        return retained;
    }

    /** One line of counts, by outcome. */
    public String summary() {
        // Counts each outcome over every output's decisions. For example, two KEPT decisions and
        // one DISABLED give 2 and 1, and every other outcome prints 0 through getOrDefault.
        Map<RecipeDecisions.Outcome, Integer> counts = new EnumMap<>(RecipeDecisions.Outcome.class);
        for (Item item : outputs()) {
            decisions.decisionsFor(item).forEach(d -> counts.merge(d.outcome(), 1, Integer::sum));
        }
        StringBuilder out = new StringBuilder();
        for (RecipeDecisions.Outcome outcome : RecipeDecisions.Outcome.values()) {
            out.append(outcome.id()).append(' ').append(counts.getOrDefault(outcome, 0)).append(", ");
        }
        return out.append(selectorProblems.size()).append(" config problems").toString();
    }

    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        lines.add("# Immersive Smithing compatibility report");
        lines.add(summary());
        lines.add("");
        lines.add("config selectors:" + (selectors.isEmpty() ? " none" : ""));
        // Decision counts per selector come from RecipeDecisions; a selector in force that no
        // decision names shows 0 decisions.
        Map<String, List<RecipeDecisions.Decision>> matched = decisions.bySelector();
        for (String selector : selectors) {
            lines.add("  " + selector + " (" + matched.getOrDefault(selector, List.of()).size() + " decisions)");
        }
        lines.add("config problems:" + (selectorProblems.isEmpty() ? " none" : ""));
        selectorProblems.forEach(problem -> lines.add("  " + problem));
        lines.add("notes:" + (notes.isEmpty() ? " none" : ""));
        notes.forEach(note -> lines.add("  " + note));
        lines.add("");
        // Each output is written as its registry id, followed by its decisions as RecipeDecisions
        // describes them.
        for (Item item : outputs()) {
            lines.add(String.valueOf(BuiltInRegistries.f_257033_.m_7981_(item)));
            decisions.decisionsFor(item).forEach(d -> lines.add("  " + decisions.describe(d)));
        }
        return lines;
    }

    /** Writes {@code immersive_smithing_compatibility_report.txt} into {@code dir} and returns its path. */
    public Path write(Path dir) throws IOException {
        // Creates the directory first, so a missing directory does not fail the write; an existing
        // report file is overwritten.
        Files.createDirectories(dir);
        Path file = dir.resolve("immersive_smithing_compatibility_report.txt");
        Files.write(file, lines(), StandardCharsets.UTF_8);
        return file;
    }

    /** Every output with a decision, by registry id. */
    private List<Item> outputs() {
        // Sorting by the registry id string keeps the listing in the same order however the
        // decisions arrived.
        List<Item> items = new ArrayList<>(outputs);
        items.sort(Comparator.comparing(i -> String.valueOf(BuiltInRegistries.f_257033_.m_7981_(i))));
        return items;
    }
}
