/*
 * Checks, and then removes, a recipe's auxiliary inputs from a player's inventory. Both methods
 * walk the same slot order from slots: the item slots by index, then the off-hand, each skipping
 * the protected slot. firstMissing runs the draw on a copy of the counts. take calls it first, so
 * the real removal only starts once every role is known to fit. Roles are filled in list order,
 * and each draws from the earliest matching slots.
 */
package com.selradex.immersivesmithing.recipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Finds and takes a recipe's auxiliary inputs from a player's inventory: the 36 item slots and the
 * off-hand, never the armour and never the protected slot.
 */
public final class AuxInventory {

    /** The first role the inventory cannot fill, counting every earlier role as already taken. */
    public static Optional<AuxiliaryIngredient> firstMissing(final ServerPlayer player,
                                                             final List<AuxiliaryIngredient> auxiliary,
                                                             final int protectedSlot) {
        final Inventory inventory = player.m_150109_();
        final List<Integer> slots = slots(inventory, protectedSlot);
        // Counts are simulated, so one stack is not promised to two roles.
        final int[] left = new int[slots.size()];
        for (int i = 0; i < slots.size(); i++) {
            left[i] = inventory.m_8020_(slots.get(i)).m_41613_();
        }
        // Roles are served in list order, so an earlier role can use up a stack that a later role
        // also matches. For example, two roles each needing 3 of an item held as one stack of 4
        // leave 1 for the second role, which is then returned as missing.
        for (final AuxiliaryIngredient role : auxiliary) {
            int needed = role.count();
            for (int i = 0; i < slots.size() && needed > 0; i++) {
                if (left[i] <= 0 || !role.ingredient().test(inventory.m_8020_(slots.get(i)))) {
                    continue;
                }
                final int take = Math.min(left[i], needed);
                left[i] -= take;
                needed -= take;
            }
            if (needed > 0) {
                return Optional.of(role);
            }
        }
        return Optional.empty();
    }

    /**
     * Takes every role in order and returns what was taken, one stack per slot drawn from; null,
     * with nothing taken, when any role cannot be filled.
     */
    @Nullable
    public static List<ItemStack> take(final ServerPlayer player, final List<AuxiliaryIngredient> auxiliary,
                                       final int protectedSlot) {
        // The dry run guards the removal. Without it, a later role could fail after earlier roles
        // had already lost items, and nothing here puts them back.
        if (firstMissing(player, auxiliary, protectedSlot).isPresent()) {
            return null;
        }
        final Inventory inventory = player.m_150109_();
        final List<ItemStack> taken = new ArrayList<>();
        for (final AuxiliaryIngredient role : auxiliary) {
            int needed = role.count();
            // Uses the same slot order as the dry run, so the removal draws from the slots that
            // the check counted.
            for (final int slot : slots(inventory, protectedSlot)) {
                if (needed <= 0) {
                    break;
                }
                final ItemStack stack = inventory.m_8020_(slot);
                if (stack.m_41619_() || !role.ingredient().test(stack)) {
                    continue;
                }
                // Takes no more than the slot holds and no more than is still needed. Each removed
                // part is its own entry, so one role may add several stacks to the result.
                final ItemStack part = inventory.m_7407_(slot, Math.min(stack.m_41613_(), needed));
                needed -= part.m_41613_();
                taken.add(part);
            }
        }
        inventory.m_6596_();
        return taken;
    }

    /**
     * Lists the item-slot indices in order, then the off-hand index, which is the item and armour
     * sizes added together (40 with 36 and 4). A protected index equal to either is left out; a
     * protected index that is neither drops nothing.
     */
    private static List<Integer> slots(final Inventory inventory, final int protectedSlot) {
        final List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < inventory.f_35974_.size(); slot++) {
            if (slot != protectedSlot) {
                slots.add(slot);
            }
        }
        final int offhand = inventory.f_35974_.size() + inventory.f_35975_.size();
        if (offhand != protectedSlot) {
            slots.add(offhand);
        }
        return slots;
    }

    private AuxInventory() {
    }
}
