// Stand-in for Minecraft 1.20.1's SmithingTransformRecipe: only the members this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;

public class SmithingTransformRecipe implements Recipe<Container> {
    private final ResourceLocation id;

    public SmithingTransformRecipe(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return null;
    }
}
