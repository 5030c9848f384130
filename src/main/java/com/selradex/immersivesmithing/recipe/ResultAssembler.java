package com.selradex.immersivesmithing.recipe;

import com.selradex.immersivesmithing.material.MaterialResolver;
import com.selradex.immersivesmithing.material.RecyclingValue;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/**
 * Builds a recipe's result from its escrow, and the units recoverable from it. Both return nothing
 * when the escrow does not bind to the recipe.
 */
public final class ResultAssembler {

    public static Optional<ItemStack> assemble(SmithingRecipe recipe, List<ItemStack> escrow) {
        // Binding again here applies the same rules as recovery, so a result is never built from
        // an escrow that recovery would reject.
        EscrowInputs bound = EscrowInputs.bind(recipe, escrow).orElse(null);
        if (bound == null) {
            return Optional.empty();
        }

        // The copy keeps the recipe's stored result from being changed by the data transfer.
        ItemStack result = recipe.result().m_41777_();
        // An empty result, or a count above the item's max stack size, yields nothing.
        if (result.m_41619_() || result.m_41613_() > result.m_41741_()) {
            return Optional.empty();
        }
        // Bind already rejects several bases when base data is kept, so the only case skipped here
        // is zero bases.
        if (recipe.keepsBaseData() && bound.bases().size() == 1) {
            UpgradeStackData.transfer(bound.bases().get(0), result);
        }
        return Optional.of(result);
    }

    /**
     * Recoverable units: the paid added content plus the recycling value of same-family bases,
     * capped at the recipe's recoverable units; zero when the escrow does not bind.
     */
    public static int recovery(SmithingRecipe recipe, List<ItemStack> escrow, int paid) {
        EscrowInputs bound = EscrowInputs.bind(recipe, escrow).orElse(null);
        if (bound == null) {
            return 0;
        }
        // Payment is clamped to the range 0 to addedContentUnits, and a long prevents overflow
        // while base units are summed. For example, paid 9, added 4, one same-family base worth 3,
        // and a cap of 6 gives min(4) + 3 = 7, capped to 6.
        long units = Math.min(Math.max(0, paid), recipe.addedContentUnits());
        for (ItemStack base : bound.bases()) {
            RecyclingValue own = MaterialResolver.recyclingValue(base).orElse(null);
            if (own != null && own.family().equals(recipe.family())) {
                units += own.units();
            }
        }
        // The min against an int cap makes the cast lossless.
        return (int) Math.min(recipe.recoverableUnits(), units);
    }

    private ResultAssembler() {
    }
}
