/*
 * Contract for shield items: handles says whether a stack is covered, and applyShieldEfficacy
 * receives the attribute event with quality and an efficacy multiplier.
 */
package com.selradex.immersivesmithing.api;

import com.selradex.immersivesmithing.quality.QualityData;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemAttributeModifierEvent;

/**
 * Applies Quality/Efficacy behavior to a shield-type item.
 */
public interface IShieldSmithingHandler {

    boolean handles(ItemStack stack);

    void applyShieldEfficacy(ItemAttributeModifierEvent event, QualityData quality, double efficacyMultiplier);
}
