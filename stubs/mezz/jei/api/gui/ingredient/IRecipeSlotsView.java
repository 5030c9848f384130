// Stand-in for JEI's IRecipeSlotsView: the slots of a laid-out recipe, by role.
package mezz.jei.api.gui.ingredient;

import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;

/**
 * JEI's IRecipeSlotsView returns slot views; this stub returns plain ingredient lists instead.
 */
public interface IRecipeSlotsView {
    /** The ingredients of each slot in a role, in the order the slots were added. */
    List<List<Object>> getSlotIngredients(RecipeIngredientRole role);
}
