package com.selradex.immersivesmithing.api;

import com.selradex.immersivesmithing.quality.QualityData;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ItemAttributeModifierEvent;

/**
 * Applies Quality/Efficacy behavior to items that the built-in handling does not cover.
 */
public interface ISmithingEfficacyHandler {

    /**
     * Decides which stacks this handler covers; both phases have no-op defaults, so a handler may
     * override only one.
     */
    boolean handles(ItemStack stack);

    /**
     * Attribute phase. Does nothing by default.
     */
    default void modifyAttributes(ItemAttributeModifierEvent event, QualityData quality, double efficacy) {
    }

    /**
     * Break speed phase. Returns the speed unchanged by default.
     */
    default float modifyBreakSpeed(ItemStack stack, BlockState state, float speed, double efficacy) {
        // Returning the input speed leaves mining speed unchanged.
        return speed;
    }
}
