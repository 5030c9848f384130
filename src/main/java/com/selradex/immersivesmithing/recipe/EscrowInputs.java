package com.selradex.immersivesmithing.recipe;

import com.selradex.immersivesmithing.compat.epicknights.LoadedEquipment;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/**
 * The equipment bases bound from a selected recipe's escrow. Used by
 * {@link ResultAssembler#assemble} and {@link ResultAssembler#recovery}, so both agree on which
 * stacks carry the base.
 */
public record EscrowInputs(List<ItemStack> bases) {

    /**
     * Match every auxiliary role, in order, against a copy of the escrow counts.
     *
     * Nothing binds when a role is not satisfied in full, when an escrow stack is left over, when
     * an equipment base carries a payload or is not a single item, or when {@code keepsBaseData}
     * would have more than one base to take data from.
     */
    public static Optional<EscrowInputs> bind(SmithingRecipe recipe, List<ItemStack> escrow) {
        // Counts are tracked per slot so the escrow stacks themselves are never changed. For
        // example, [3 ingots, 1 sword] becomes [3, 1].
        int[] remaining = escrow.stream().mapToInt(ItemStack::m_41613_).toArray();
        List<ItemStack> bases = new ArrayList<>();

        for (AuxiliaryIngredient role : recipe.auxiliary()) {
            int needed = role.count();
            // Each role takes matching stacks greedily in escrow order with no backtracking. An
            // earlier role can use up a stack a later role needed, and then nothing binds.
            for (int i = 0; i < escrow.size() && needed > 0; i++) {
                ItemStack stack = escrow.get(i);
                if (remaining[i] <= 0 || !role.ingredient().test(stack)) {
                    continue;
                }
                int take = Math.min(remaining[i], needed);
                if (role.consumesEquipment()) {
                    // A base with a payload, or one that is not a single item, binds nothing.
                    if (LoadedEquipment.hasPayload(stack)) {
                        return Optional.empty();
                    }
                    // Each unit of a consumed base must come from its own single-item stack, so a
                    // stack of 2 swords never binds.
                    if (take != 1 || stack.m_41613_() != 1) {
                        return Optional.empty();
                    }
                    // The base is copied so later data transfer reads a snapshot, not the live
                    // escrow stack.
                    bases.add(stack.m_41777_());
                }
                remaining[i] -= take;
                needed -= take;
            }
            if (needed != 0) {
                return Optional.empty();
            }
        }

        // Any leftover count means extra items were supplied, and that rejects the bind.
        for (int left : remaining) {
            if (left != 0) {
                return Optional.empty();
            }
        }
        if (recipe.keepsBaseData() && bases.size() > 1) {
            return Optional.empty();
        }
        return Optional.of(new EscrowInputs(List.copyOf(bases)));
    }
}
