// Stand-in for Minecraft 1.20.1's CraftingRecipe: a recipe made in a crafting grid (shaped or shapeless).
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;

/**
 * Vanilla ties this to CraftingContainer and a book category; this stub has neither.
 */
public interface CraftingRecipe extends Recipe<Container> {
    @Override
    default RecipeType<?> m_6671_() {
        return RecipeType.CRAFTING;
    }
}
