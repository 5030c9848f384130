/*
 * Holds one auxiliary input as an ingredient, a required count and an equipment flag; displayStack
 * turns it into a single example stack sized to that count.
 */
package com.selradex.immersivesmithing.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * One non-metal input of a smithing recipe: what matches, how many, and whether it is an
 * equipment base that the result is made from.
 */
public record AuxiliaryIngredient(Ingredient ingredient, int count, boolean consumesEquipment) {

    /** The first matching item, at the needed count, for messages and reports; empty when none matches. */
    public ItemStack displayStack() {
        ItemStack[] options = ingredient.m_43908_();
        return options.length == 0 ? ItemStack.f_41583_ : options[0].m_255036_(count);
    }
}
