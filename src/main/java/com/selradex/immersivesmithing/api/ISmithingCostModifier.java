package com.selradex.immersivesmithing.api;

import com.selradex.immersivesmithing.recipe.SmithingRecipe;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Lets a gameplay mod adjust smithing costs. Both hooks return the given cost unchanged by default.
 */
public interface ISmithingCostModifier {

    /**
     * @param smith   the crafting player.
     * @param recipe  the smithing recipe being made.
     * @param units   the metal units before this hook.
     * @return the adjusted metal units.
     */
    default int metalUnits(ServerPlayer smith, SmithingRecipe recipe, int units) {
        // The identity default lets a modifier override only one of the two hooks.
        return units;
    }

    /**
     * @param smith   the refining player.
     * @param piece   the piece being refined.
     * @param levels  the refinement level cost before this hook.
     * @return the adjusted level cost.
     */
    default int refinementLevelCost(ServerPlayer smith, ItemStack piece, int levels) {
        // Identity default as well; the value received already includes earlier adjustments, not
        // only the base cost.
        return levels;
    }
}
