// Stand-in for JEI's IRecipesGui: the recipe screen, opened for focuses.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IFocus;

public interface IRecipesGui {
    <V> void show(IFocus<V> focus);
}
