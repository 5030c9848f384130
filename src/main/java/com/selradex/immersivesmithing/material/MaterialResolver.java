/*
 * Works out which family and how many units melting a stack returns. recyclingValue takes the
 * value of one item and passes it to RecyclingData.limit along with the stack, and that call may
 * narrow or drop it. baseRecyclingValue tries three sources in turn and stops at the first answer:
 * API providers, then the SmithingData material registry, then the recipes that produce the item.
 */
package com.selradex.immersivesmithing.material;

import com.selradex.immersivesmithing.api.IRecyclingValueProvider;
import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.registry.ModTags;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/**
 * What a stack gives back when it is melted down.
 */
public final class MaterialResolver {

    /**
     * The stack's value, held to what its {@link RecyclingData} record allows: a smithed piece
     * returns at most what went into it.
     */
    public static Optional<RecyclingValue> recyclingValue(ItemStack stack) {
        return baseRecyclingValue(stack).flatMap(value -> RecyclingData.limit(stack, value));
    }

    /**
     * The value of one such item, ignoring any record: nothing for a non-recyclable item, else
     * the first API provider's answer, the registered material entry, or the first smithing
     * recipe that makes it (its recoverable units split over its result count).
     */
    public static Optional<RecyclingValue> baseRecyclingValue(ItemStack stack) {
        // Checked before the providers, so no provider can give a value for an empty stack or a
        // NON_RECYCLABLE item.
        if (stack.m_41619_() || stack.m_204117_(ModTags.NON_RECYCLABLE)) {
            return Optional.empty();
        }
        for (IRecyclingValueProvider provider : ImmersiveSmithingAPI.recyclingProviders()) {
            final Optional<RecyclingValue> value = provider.recyclingValue(stack);
            if (value.isPresent()) {
                return value;
            }
        }
        final SmithingData data = SmithingData.current();
        // An ambiguous item has no entry, so it falls through to the recipe search.
        final MaterialRegistry.Entry entry = data.materials().lookup(stack.m_41720_());
        if (entry != null) {
            return Optional.of(new RecyclingValue(entry.family(), entry.units(), entry.rule()));
        }
        for (SmithingRecipe recipe : data.recipesProducing(stack.m_41720_())) {
            // For example, 27 recoverable units and a result count of 2 give 13 per item, with the
            // remainder dropped; a count of 0 is treated as 1.
            final int units = recipe.recoverableUnits() / Math.max(1, recipe.result().m_41613_());
            // A recipe worth under one unit per item (1 unit over a count of 4 gives 0) is
            // skipped, and the next recipe is tried.
            if (units > 0) {
                return Optional.of(new RecyclingValue(recipe.family(), units, "recipe " + recipe.m_6423_()));
            }
        }
        return Optional.empty();
    }

    /**
     * Units a melt returns for a value of {@code units}: all of them, as a recycled piece gives
     * back its full metal.
     */
    public static int recycledUnits(int units) {
        // Clamps negative input: -3 gives 0 and 18 gives 18.
        return Math.max(0, units);
    }

    private MaterialResolver() {
    }
}
