/*
 * Called with a crafting result and its grid. Merges the quality of every input that has one into
 * a single worst-case QualityData and stamps it onto the result, together with the maker's mark of
 * the first such input. Recycling data is inherited last, whether or not quality was applied.
 */
package com.selradex.immersivesmithing.quality;

import com.selradex.immersivesmithing.material.RecyclingData;

import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;

/**
 * What a crafting-table result keeps of its smithed inputs: their quality (the lowest scores, and
 * faulty if any input is), the first input's maker's mark, and their recycling value.
 */
public final class QualityInheritance {

    public static void inherit(ItemStack result, CraftingContainer grid) {
        if (result.m_41619_()) {
            return;
        }
        QualityData inherited = null;
        ItemStack marked = ItemStack.f_41583_;
        for (int slot = 0; slot < grid.m_6643_(); slot++) {
            final ItemStack input = grid.m_8020_(slot);
            final QualityData quality = QualityData.get(input).orElse(null);
            if (quality == null) {
                continue;
            }
            // Each score takes its minimum across inputs and the faulty flags are ORed, so inputs
            // (80, 60) and (70, 90) yield (70, 60).
            inherited = inherited == null ? quality : new QualityData(
                    Math.min(inherited.forgeScore(), quality.forgeScore()),
                    Math.min(inherited.anvilScore(), quality.anvilScore()),
                    inherited.faulty() || quality.faulty());
            // Only the first input with quality supplies the mark, following slot order.
            if (marked.m_41619_()) {
                marked = input;
            }
        }
        // A result that brings its own quality (a recipe that copies the input's tag) keeps it.
        if (inherited != null && QualityData.get(result).isEmpty() && QualityEligibility.canCarryQuality(result)) {
            inherited.apply(result);
            MakersMark.copy(marked, result);
        }
        RecyclingData.inherit(result, grid);
    }

    private QualityInheritance() {
    }
}
