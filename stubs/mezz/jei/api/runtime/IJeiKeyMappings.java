// Stand-in for JEI's IJeiKeyMappings: only the bindings this mod reads.
package mezz.jei.api.runtime;

public interface IJeiKeyMappings {
    IJeiKeyMapping getShowRecipe();

    IJeiKeyMapping getShowUses();
}
