// Stand-in for Minecraft 1.20.1's Recipe: an id, a type and serializer, inputs and a result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    /** Whether the container's contents make this recipe. */
    boolean m_5818_(C container, Level level);

    /**
     * Vanilla makes this abstract and also has assemble and getRemainingItems; here a recipe fits
     * any grid unless it overrides this.
     */
    default boolean m_8004_(int width, int height) {
        return true;
    }

    /** The result as listed (do not change it). */
    ItemStack m_8043_(RegistryAccess access);

    default NonNullList<Ingredient> m_7527_() {
        return NonNullList.m_122779_();
    }

    default boolean m_5598_() {
        return false;
    }

    ResourceLocation m_6423_();

    RecipeSerializer<?> m_7707_();

    RecipeType<?> m_6671_();
}
