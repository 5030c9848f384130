// Stand-in for Minecraft 1.20.1's RecipeSerializer: reads a recipe from its JSON file and moves it over the network.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    /**
     * Vanilla registers many more serializers, such as smelting and stonecutting; this stub
     * registers only these three.
     */
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = m_44098_("crafting_shaped", new ShapedRecipe.Serializer());
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = m_44098_("crafting_shapeless", new ShapelessRecipe.Serializer());
    RecipeSerializer<SmithingTransformRecipe> SMITHING_TRANSFORM =
            m_44098_("smithing_transform", new SmithingTransformRecipe.Serializer());

    T m_6729_(ResourceLocation id, JsonObject json);

    T m_8005_(ResourceLocation id, FriendlyByteBuf buf);

    void m_6178_(FriendlyByteBuf buf, T recipe);

    static <S extends RecipeSerializer<T>, T extends Recipe<?>> S m_44098_(String id, S serializer) {
        return Registry.m_122965_(BuiltInRegistries.f_256769_, new ResourceLocation(id), serializer);
    }

    /** Loads the vanilla serializers into the registry. */
    static void bootstrap() {
        // Calling this static method initializes the interface, which registers the constants above.
    }
}
