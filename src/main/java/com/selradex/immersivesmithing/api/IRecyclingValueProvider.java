package com.selradex.immersivesmithing.api;

import com.selradex.immersivesmithing.material.RecyclingValue;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/**
 * Mod hook: supplies the recycling value of a stack.
 */
@FunctionalInterface
public interface IRecyclingValueProvider {

    /**
     * Classifies {@code stack} for recycling.
     *
     * @return the recycling value, or empty when this handler declines the stack.
     */
    Optional<RecyclingValue> recyclingValue(ItemStack stack);
}
