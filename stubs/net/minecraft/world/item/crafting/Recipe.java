// Stand-in for Minecraft 1.20.1's Recipe: only the members this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;

public interface Recipe<C extends Container> {
    ResourceLocation m_6423_();

    RecipeSerializer<?> m_7707_();
}
