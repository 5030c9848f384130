/*
 * Maps the hand a player uses to that stack's index in the player's inventory, the value
 * AuxInventory's methods take as their protected slot. The main hand gives the selected hotbar
 * index; the off-hand gives 40, with 36 item and 4 armour slots.
 */
package com.selradex.immersivesmithing.recipe;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;

/**
 * Which inventory slot a forge commit must leave alone: the one the player works the forge with.
 */
public final class ForgeRecipeSelection {

    /** The inventory slot of the stack in {@code hand}: the selected hotbar slot, or the off-hand slot. */
    public static int protectedSlot(final ServerPlayer player, final InteractionHand hand) {
        final Inventory inventory = player.m_150109_();
        // The off-hand slot follows the 36 item slots and the 4 armour slots.
        return hand == InteractionHand.MAIN_HAND ? inventory.f_35977_
                : inventory.f_35974_.size() + inventory.f_35975_.size();
    }

    private ForgeRecipeSelection() {
    }
}
