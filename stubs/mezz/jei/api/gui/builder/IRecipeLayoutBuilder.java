// Stand-in for JEI's IRecipeLayoutBuilder: places a recipe's slots.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);

    /** A slot that is looked up but not shown. */
    IRecipeSlotBuilder addInvisibleIngredients(RecipeIngredientRole role);

    void setShapeless();
}
