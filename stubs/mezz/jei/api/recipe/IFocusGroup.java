// Stand-in for JEI's IFocusGroup: the focuses a recipe layout is built for.
package mezz.jei.api.recipe;

import java.util.List;

public interface IFocusGroup {
    List<IFocus<?>> getAllFocuses();
}
