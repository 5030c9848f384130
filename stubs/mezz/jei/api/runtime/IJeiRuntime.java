// Stand-in for JEI's IJeiRuntime: only the parts this mod reaches.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IJeiKeyMappings getKeyMappings();

    IRecipesGui getRecipesGui();

    IJeiHelpers getJeiHelpers();
}
