// Stand-in for JEI's IRecipesGui: the recipe screen, opened for focuses.
package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeType;

public interface IRecipesGui {
    <V> void show(IFocus<V> focus);

    void show(List<IFocus<?>> focuses);

    void showTypes(List<RecipeType<?>> recipeTypes);
}
