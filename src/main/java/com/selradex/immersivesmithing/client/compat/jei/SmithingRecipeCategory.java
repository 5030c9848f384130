/*
 * Lays out a SmithingRecipe for JEI: up to AUX_SLOTS auxiliary input slots in one row, one output
 * slot at the right, and a text line above them giving the metal units and family. JEI builds the
 * slots through setRecipe, then calls draw to add the text on the blank background.
 */
package com.selradex.immersivesmithing.client.compat.jei;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.material.MaterialUnits;
import com.selradex.immersivesmithing.recipe.AuxiliaryIngredient;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.registry.ModItems;

import java.util.Arrays;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The smithing category: the metal family and units a pattern costs, its auxiliary inputs, and
 * the piece it makes.
 */
public class SmithingRecipeCategory implements IRecipeCategory<SmithingRecipe> {
    /**
     * Key under which these recipes are registered and looked up.
     */
    public static final RecipeType<SmithingRecipe> TYPE =
            RecipeType.create(ImmersiveSmithing.MODID, "smithing", SmithingRecipe.class);

    /**
     * Blank area of 150 by 46; everything on it is placed by the coordinates below.
     */
    private static final int WIDTH = 150;
    private static final int HEIGHT = 46;
    /** Auxiliary slots sit in one row under the metal line, up to this many. */
    private static final int AUX_SLOTS = 5;

    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawable slot;

    public SmithingRecipeCategory(IGuiHelper gui) {
        this.background = gui.createBlankDrawable(WIDTH, HEIGHT);
        // The anvil item stands as the category's icon.
        this.icon = gui.createDrawableItemStack(new ItemStack(ModItems.SMITHS_ANVIL.get()));
        this.slot = gui.getSlotDrawable();
    }

    @Override
    public RecipeType<SmithingRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        // The title comes from this language key.
        return Component.m_237115_("jei.immersive_smithing.smithing");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, SmithingRecipe recipe, IFocusGroup focuses) {
        List<AuxiliaryIngredient> auxiliary = recipe.auxiliary();
        // Auxiliaries past the fifth are not shown. Slots are 18 apart at y 24, so the five sit at
        // x 1, 19, 37, 55 and 73.
        for (int i = 0; i < Math.min(AUX_SLOTS, auxiliary.size()); i++) {
            AuxiliaryIngredient aux = auxiliary.get(i);
            // Each matching item is shown at the count the recipe takes.
            builder.addSlot(RecipeIngredientRole.INPUT, 1 + i * 18, 24)
                    .addItemStacks(Arrays.stream(aux.ingredient().m_43908_()).map(s -> s.m_255036_(aux.count())).toList())
                    .setBackground(slot, -1, -1);
        }
        // x = 150 - 19 = 131, which puts the output's frame against the right edge.
        builder.addSlot(RecipeIngredientRole.OUTPUT, WIDTH - 19, 24)
                .addItemStack(recipe.result())
                .setBackground(slot, -1, -1);
    }

    /** The metal line: units and family, e.g. "3 ingots of Iron". */
    @Override
    public void draw(SmithingRecipe recipe, IRecipeSlotsView slots, GuiGraphics g, double mouseX, double mouseY) {
        // Drawn at (0, 4) in opaque dark grey without a shadow; the key takes two arguments, the
        // units text and the family name.
        g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237110_("jei.immersive_smithing.metal",
                MaterialUnits.describe(recipe.metalUnits()), recipe.familyName()), 0, 4, 0xFF404040, false);
    }
}
