package com.selradex.immersivesmithing.recipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;

import org.jetbrains.annotations.Nullable;

/**
 * A record of the recipe decisions made for each output item, queryable per item or grouped by
 * the config selector that caused them.
 */
public final class RecipeDecisions {
    /** Where the recipe came from. */
    public enum Origin {
        /**
         * Declaration order is the sort order used in decisionsFor, so reordering these changes
         * the displayed order.
         */
        EXPLICIT,
        AUTOMATIC,
        NATIVE;

        /**
         * Locale.ROOT keeps ids the same under every default locale.
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** What was decided about it. */
    public enum Outcome {
        /**
         * Declaration order is also the sort key here.
         */
        ACTIVE,
        INACTIVE,
        GENERATED,
        SKIPPED,
        DISABLED,
        KEPT,
        UNTOUCHED;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * One thing that was decided.
     *
     * @param recipe   the recipe the decision is about, if any
     * @param smithing the smithing recipe that resulted, if any
     * @param selector the config selector ({@link ConfigSelectors#selector}) that matched, if any
     */
    public record Decision(Item output, @Nullable ResourceLocation recipe, Origin origin, Outcome outcome,
                           @Nullable ResourceLocation smithing, String reason, @Nullable String selector) {
        @Nullable
        public ResourceLocation recipe() {
            return recipe;
        }

        @Nullable
        public ResourceLocation smithing() {
            return smithing;
        }

        @Nullable
        public String selector() {
            return selector;
        }
    }

    private final Map<Item, List<Decision>> byItem = new HashMap<>();
    /** Recipe id -> serializer id. */
    private final Map<ResourceLocation, String> types = new HashMap<>();

    /** Records a decision under its output; an equal decision is recorded only once. */
    void add(Decision decision) {
        List<Decision> list = byItem.computeIfAbsent(decision.output(), k -> new ArrayList<>());
        // The match uses record equality over all seven fields. This is a linear scan per output.
        if (!list.contains(decision)) {
            list.add(decision);
        }
    }

    /** Records the serializer id of each source recipe, for {@link #type}. */
    void sources(Collection<Recipe<?>> recipes) {
        for (Recipe<?> recipe : recipes) {
            ResourceLocation serializer = SourceRecipes.serializerId(recipe);
            // "?" marks a recorded recipe with no serializer id, which is different from the
            // fallback type() gives for unrecorded ids.
            types.put(recipe.m_6423_(), serializer != null ? serializer.toString() : "?");
        }
    }

    /** Every decision about an output, sorted by origin (explicit first), outcome and recipe id. */
    public List<Decision> decisionsFor(Item item) {
        List<Decision> list = new ArrayList<>(byItem.getOrDefault(item, List.of()));
        list.sort(Comparator.comparing((Decision d) -> d.origin().ordinal())
                .thenComparing(d -> d.outcome().ordinal())
                .thenComparing(d -> String.valueOf(d.recipe())));
        return list;
    }

    /**
     * The decisions each config selector matched, sorted by selector, and by output within one.
     */
    public Map<String, List<Decision>> bySelector() {
        Map<String, List<Decision>> out = new TreeMap<>();
        // Decisions without a selector are left out of this view.
        byItem.values().forEach(list -> list.forEach(d -> {
            if (d.selector() != null) {
                out.computeIfAbsent(d.selector(), k -> new ArrayList<>()).add(d);
            }
        }));
        // Outputs are ordered by registry id text. A stable sort keeps list order for decisions
        // about the same output.
        out.values().forEach(list -> list.sort(Comparator.comparing(
                d -> BuiltInRegistries.f_257033_.m_7981_(d.output()).toString())));
        return out;
    }

    /** The recorded serializer id of a recipe, or this mod's smithing type when none was recorded. */
    public String type(@Nullable ResourceLocation recipe) {
        if (recipe == null) {
            return "?";
        }
        String recorded = types.get(recipe);
        // Any recipe that never passed through sources() is assumed to be this mod's own smithing
        // type.
        return recorded != null ? recorded : "immersive_smithing:smithing";
    }

    /** One decision as a single line of text. */
    public String describe(Decision d) {
        StringBuilder out = new StringBuilder();
        out.append(d.recipe() != null ? d.recipe().toString() : "-").append(" (").append(type(d.recipe())).append(", ")
                .append(d.origin().id()).append("): ").append(d.outcome().id());
        if (!d.reason().isEmpty()) {
            out.append(": ").append(d.reason());
        }
        // The arrow is shown only when a different recipe resulted. When the recipe is null, any
        // smithing id is shown.
        if (d.smithing() != null && !d.smithing().equals(d.recipe())) {
            out.append(" -> ").append(d.smithing());
        }
        if (d.selector() != null) {
            out.append(" [").append(d.selector()).append(']');
        }
        return out.toString();
    }
}
