/*
 * Works out how much metal, and of which family, one of a fixed list of armour component items is
 * worth, by walking the crafting recipes that make it. The constructor indexes the recipes whose
 * result is a listed component. item() resolves a component through construction() and
 * ingredient(), and these call item() again for each input, caching every result and recording a
 * reason for each failure. All recipe routes for an item must be plain crafting and agree on one
 * signature, or the item resolves to empty. Costs are exact fractions, and integralSources turns
 * whole, auxiliary-free results into MaterialRegistry entries.
 */
package com.selradex.immersivesmithing.compat.epicknights;

import com.selradex.immersivesmithing.material.MaterialRegistry;
import com.selradex.immersivesmithing.recipe.SourceRecipes;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.common.extensions.IForgeItemStack;

/**
 * Resolves EpicKnight component items to a fractional metal cost by following their
 * recipes. A component without a consistent recipe route resolves to empty.
 */
public final class ComponentGraph {
    /**
     * Always stored reduced, with a non-negative numerator and a positive denominator; for example
     * new Fraction(6, 4) becomes 3/2.
     */
    public record Fraction(BigInteger numerator, BigInteger denominator) implements Comparable<Fraction> {
        public static final Fraction ZERO = of(0);

        public Fraction {
            if (numerator.signum() < 0 || denominator.signum() <= 0) {
                throw new IllegalArgumentException("negative component cost");
            }
            BigInteger divisor = numerator.gcd(denominator);
            numerator = numerator.divide(divisor);
            denominator = denominator.divide(divisor);
            // Overflowing costs throw here, and item() turns the exception into a cached failure.
            if (numerator.bitLength() > 48 || denominator.bitLength() > 48) {
                throw new IllegalArgumentException("component arithmetic limit");
            }
        }

        public static Fraction of(long value) {
            return new Fraction(BigInteger.valueOf(value), BigInteger.ONE);
        }

        public Fraction add(Fraction other) {
            return new Fraction(numerator.multiply(other.denominator)
                    .add(other.numerator.multiply(denominator)), denominator.multiply(other.denominator));
        }

        /**
         * A zero or negative divisor makes the denominator non-positive, so the constructor
         * throws.
         */
        public Fraction divide(int value) {
            return new Fraction(numerator, denominator.multiply(BigInteger.valueOf(value)));
        }

        public int floor() {
            // intValueExact throws if the quotient does not fit in an int.
            return numerator.divide(denominator).intValueExact();
        }

        public int ceil() {
            // Computes (n + d - 1) / d; for example 7/3 gives 9/3 = 3, while 6/3 gives 8/3 = 2.
            return numerator.add(denominator).subtract(BigInteger.ONE).divide(denominator).intValueExact();
        }

        public boolean integral() {
            return denominator.equals(BigInteger.ONE);
        }

        @Override
        public int compareTo(Fraction other) {
            // Cross-multiplying keeps the order correct because both denominators are positive.
            return numerator.multiply(other.denominator).compareTo(other.numerator.multiply(denominator));
        }

        @Override
        public String toString() {
            return integral() ? numerator.toString() : numerator + "/" + denominator;
        }
    }

    /**
     * A non-metal input and how many of it one item consumes.
     */
    public record Part(Ingredient ingredient, Fraction count) {
    }

    /**
     * family and metal give the metal cost; auxiliary holds the other inputs, keyed by the string
     * that add builds for each ingredient.
     */
    public record Value(ResourceLocation family, Fraction metal, Map<String, Part> auxiliary) {
        public Value {
            auxiliary = Map.copyOf(auxiliary);
        }

        /**
         * Spreads a recipe's cost over its output count; for example metal 3 with output 2 gives
         * 3/2 per item, and an auxiliary count of 1 becomes 1/2.
         */
        public Value divide(int output) {
            Map<String, Part> scaled = new TreeMap<>();
            auxiliary.forEach((key, part) -> scaled.put(key,
                    new Part(part.ingredient(), part.count().divide(output))));
            return new Value(family, metal.divide(output), scaled);
        }

        /**
         * Routes are compared by this text, which holds the family, the metal and the sorted
         * auxiliary keys with their counts, such as "f=3/2;k=1/2"; the Ingredient objects
         * themselves are not compared.
         */
        public String signature() {
            StringBuilder builder = new StringBuilder(family + "=" + metal);
            new TreeMap<>(auxiliary).forEach((key, part) ->
                    builder.append(';').append(key).append('=').append(part.count()));
            return builder.toString();
        }
    }

    /**
     * Only these registry ids are resolved through recipes; items are matched by their id string.
     */
    private static final Set<String> COMPONENTS = Set.of(
            "magistuarmory:steel_plate", "magistuarmory:small_steel_plate", "magistuarmory:steel_ring",
            "magistuarmory:steel_chain", "magistuarmory:steel_chainmail", "magistuarmory:lamellar_rows",
            "antiquelegacy:iron_plate", "antiquelegacy:bronze_plate", "antiquelegacy:small_iron_plate",
            "antiquelegacy:small_bronze_plate", "antiquelegacy:iron_ring", "antiquelegacy:iron_chainmail",
            "antiquelegacy:iron_lamellar_rows", "antiquelegacy:bronze_lamellar_rows",
            "ekotsk:blacked_steel_plate", "ekotsk:blacked_steel_small_plate", "ekotsk:blacked_steel_ring",
            "ekotsk:blacked_steel_chainmail", "ekotsk:gilded_steel_plate", "ekotsk:gilded_steel_small_plate",
            "ekotsk:gilded_steel_ring", "ekotsk:gilded_steel_chainmail", "bronzeaddition_epicknights:bronze_plate");

    private final MaterialRegistry materials;
    private final RegistryAccess access;
    /**
     * Recipes per component output, in recipe-id order.
     */
    private final Map<Item, List<Recipe<?>>> sources = new HashMap<>();
    /**
     * Holds failures as empty results too, so a failed item is not tried again.
     */
    private final Map<Item, Optional<Value>> cache = new HashMap<>();
    private final Map<Item, String> reasons = new HashMap<>();
    /**
     * Items on the current resolution path, used to detect cycles and limit depth.
     */
    private final Set<Item> visiting = new HashSet<>();
    /**
     * Counts item resolutions across the whole life of this graph, not per call.
     */
    private int visits;

    public ComponentGraph(Collection<Recipe<?>> recipes, RegistryAccess access, MaterialRegistry materials) {
        this.access = access;
        this.materials = materials;
        // Sorting by recipe id makes route order, and so the first failing route reported, the
        // same on every run.
        recipes.stream()
                .sorted(Comparator.comparing(recipe -> recipe.m_6423_().toString()))
                .forEach(recipe -> {
                    try {
                        ItemStack output = recipe.m_8043_(access);
                        if (!output.m_41619_() && isComponent(output.m_41720_())) {
                            sources.computeIfAbsent(output.m_41720_(), ignored -> new ArrayList<>()).add(recipe);
                        }
                    } catch (RuntimeException ignored) {
                        // Recipes whose result cannot be resolved are skipped.
                    }
                });
    }

    public static boolean isComponent(Item item) {
        return COMPONENTS.contains(BuiltInRegistries.f_257033_.m_7981_(item).toString());
    }

    public Map<Item, String> reasons() {
        return Map.copyOf(reasons);
    }

    public Optional<Value> item(Item item) {
        var raw = materials.lookup(item);
        // A registry entry is used directly unless the item is a component whose entry carries the
        // rule that integralSources writes; that case is recomputed from recipes, so a derived
        // entry never serves as its own source.
        if (raw != null && (!isComponent(item) || !raw.rule().startsWith("verified active component recipes"))) {
            return Optional.of(new Value(raw.family(), Fraction.of(raw.units()), Map.of()));
        }
        if (!isComponent(item)) return Optional.empty();
        if (cache.containsKey(item)) return cache.get(item);
        // Rejects a path deeper than 64, more than 4096 resolutions in total, or an item already
        // on the path (a cycle); ++visits only runs when the depth check passes.
        if (visiting.size() >= 64 || ++visits > 4096 || !visiting.add(item)) {
            return fail(item, "cycle or component graph limit");
        }
        try {
            List<Recipe<?>> routes = sources.getOrDefault(item, List.of());
            if (routes.isEmpty()) return fail(item, "no active component recipe");
            Value accepted = null;
            // A single bad route fails the whole item, even if other routes would resolve.
            for (Recipe<?> recipe : routes) {
                if (SourceRecipes.kind(recipe) != SourceRecipes.Kind.PLAIN_CRAFTING) {
                    return fail(item, "nonstandard component serializer: " + recipe.m_6423_());
                }
                ItemStack output = recipe.m_8043_(access);
                // Rejects outputs whose count is not in 1..m_41741_, and outputs for which
                // m_41782_ holds.
                if (output.m_41613_() <= 0 || output.m_41613_() > output.m_41741_() || output.m_41782_()) {
                    return fail(item, "invalid count or stateful component output: " + recipe.m_6423_());
                }
                Value constructed = construction(recipe.m_7527_()).orElse(null);
                if (constructed == null) {
                    return fail(item, "ambiguous or unknown component ingredients: " + recipe.m_6423_());
                }
                constructed = constructed.divide(output.m_41613_());
                if (accepted != null && !accepted.signature().equals(constructed.signature())) {
                    return fail(item, "component routes disagree: " + recipe.m_6423_());
                }
                accepted = constructed;
            }
            // accepted is non-null here, because routes is not empty and each pass through the
            // loop either returns or sets it.
            cache.put(item, Optional.ofNullable(accepted));
            return cache.get(item);
        } catch (RuntimeException exception) {
            return fail(item, exception.getMessage());
        } finally {
            // Taking the item off the path lets sibling inputs reach it again; they then get the
            // cached result.
            visiting.remove(item);
        }
    }

    public Map<Item, MaterialRegistry.Entry> integralSources() {
        Map<Item, MaterialRegistry.Entry> derived = new HashMap<>();
        // Sorted ids give a fixed resolution order; ids not registered are skipped.
        for (String id : new TreeSet<>(COMPONENTS)) {
            ResourceLocation key = new ResourceLocation(id);
            if (!BuiltInRegistries.f_257033_.m_7804_(key)) continue;
            Item item = BuiltInRegistries.f_257033_.m_7745_(key);
            // Keeps only whole, positive metal with no auxiliary inputs; a cost of 3/2, or one
            // that also needs string, is dropped.
            item(item).filter(value -> value.metal().integral()
                    && value.metal().floor() > 0
                    && value.auxiliary().isEmpty())
                    .ifPresent(value -> derived.put(item, new MaterialRegistry.Entry(
                            value.family(), value.metal().floor(),
                            "verified active component recipes for " + key)));
        }
        return Map.copyOf(derived);
    }

    public Optional<Value> ingredient(Ingredient ingredient) {
        // Only exact Ingredient instances are trusted; any subclass resolves to empty.
        if (ingredient.getClass() != Ingredient.class) return Optional.empty();
        ItemStack[] options = ingredient.m_43908_();
        if (options.length == 0 || options.length > 1024) return Optional.empty();
        Value accepted = null;
        for (ItemStack stack : options) {
            if (stack.m_41782_() || stack.hasCraftingRemainingItem()) return Optional.empty();
            Value value = item(stack.m_41720_()).orElse(null);
            // Every option must resolve, and all must share one signature; an ingredient offering
            // both an iron and a bronze plate gives empty.
            if (value == null || accepted != null && !accepted.signature().equals(value.signature())) {
                return Optional.empty();
            }
            accepted = value;
        }
        return Optional.ofNullable(accepted);
    }

    /**
     * Sums metal over a recipe's inputs; for example two ingredients worth 1 unit each plus one
     * unknown input give metal 2 and that input counted once as auxiliary, and item() then divides
     * by the output count.
     */
    private Optional<Value> construction(List<Ingredient> ingredients) {
        ResourceLocation family = null;
        Fraction metal = Fraction.ZERO;
        Map<String, Part> auxiliary = new TreeMap<>();
        for (Ingredient ingredient : ingredients) {
            if (ingredient.m_43947_()) continue;
            // An input with no options, or with any option that leaves a remaining item, rejects
            // the whole recipe.
            if (ingredient.m_43908_().length == 0 || Arrays.stream(ingredient.m_43908_()).anyMatch(IForgeItemStack::hasCraftingRemainingItem)) {
                return Optional.empty();
            }
            Value value = ingredient(ingredient).orElse(null);
            if (value != null) {
                // Inputs from different metal families cannot be combined.
                if (family != null && !family.equals(value.family())) return Optional.empty();
                family = value.family();
                metal = metal.add(value.metal());
                // Auxiliary inputs nested in a component are carried up and summed with this
                // recipe's own.
                value.auxiliary().values().forEach(part -> add(auxiliary, part.ingredient(), part.count()));
                continue;
            }
            // An input that failed to resolve but names a component or a known material is treated
            // as ambiguous rather than as auxiliary.
            if (Arrays.stream(ingredient.m_43908_()).anyMatch(stack ->
                    isComponent(stack.m_41720_()) || materials.lookup(stack.m_41720_()) != null)) {
                return Optional.empty();
            }
            add(auxiliary, ingredient, Fraction.of(1));
        }
        // Needs at least one metal input, and metal above zero, since ceil is 0 only when metal is
        // 0.
        return family == null || metal.ceil() == 0 ? Optional.empty()
                : Optional.of(new Value(family, metal, auxiliary));
    }

    /**
     * Equal string keys merge by summing counts and keep the first Ingredient seen.
     */
    public static void add(Map<String, Part> auxiliary, Ingredient ingredient, Fraction count) {
        String key = ingredient.m_43942_().toString();
        auxiliary.merge(key, new Part(ingredient, count), (left, right) ->
                new Part(left.ingredient(), left.count().add(right.count())));
    }

    /**
     * Caching the empty result makes later calls for this item return at once, with the first
     * recorded reason kept.
     */
    private Optional<Value> fail(Item item, String reason) {
        reasons.put(item, reason);
        cache.put(item, Optional.empty());
        return Optional.empty();
    }
}
