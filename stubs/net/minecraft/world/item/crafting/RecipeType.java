// Stand-in for Minecraft 1.20.1's RecipeType (with Forge's simple): a named kind of recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    /**
     * Vanilla also registers smelting, blasting, smoking, campfire_cooking and stonecutting; this
     * stub registers only these two.
     */
    RecipeType<CraftingRecipe> CRAFTING = m_44119_("crafting");
    RecipeType<SmithingTransformRecipe> SMITHING = m_44119_("smithing");

    /** Makes and registers a vanilla-namespace type. */
    static <T extends Recipe<?>> RecipeType<T> m_44119_(String id) {
        ResourceLocation name = new ResourceLocation(id);
        return Registry.m_122965_(BuiltInRegistries.f_256990_, name, simple(name));
    }

    /** Forge's RecipeType.simple: a type named {@code name} (its DeferredRegister registers it). */
    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation name) {
        String shown = name.toString();
        return new RecipeType<>() {
            @Override
            public String toString() {
                return shown;
            }
        };
    }

    /** Loads the vanilla types into the registry. */
    static void bootstrap() {
        // Calling this static method initializes the interface, which registers the constants above.
    }
}
