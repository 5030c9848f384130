package com.selradex.immersivesmithing.api;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves a stack to an equipment type.
 */
@FunctionalInterface
public interface IEquipmentClassifier {

    /** @return the equipment type id, or {@code null} if this classifier does not recognize the stack. */
    @Nullable
    ResourceLocation classify(ItemStack stack);
}
