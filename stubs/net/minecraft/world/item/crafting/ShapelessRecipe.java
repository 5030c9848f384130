// Stand-in for Minecraft 1.20.1's ShapelessRecipe: a set of ingredients in any slots, and a result.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonObject;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    /**
     * Takes no crafting book category; Minecraft 1.20.1's ShapelessRecipe also stores one, read
     * from the JSON and sent over the network.
     */
    public ShapelessRecipe(ResourceLocation id, String group, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.id = id;
        this.group = group;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return RecipeSerializer.SHAPELESS_RECIPE;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return RecipeType.CRAFTING;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return ingredients;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        return width * height >= ingredients.size();
    }

    /** Every non-empty slot is used by exactly one ingredient, and every ingredient by one slot. */
    @Override
    public boolean m_5818_(Container grid, Level level) {
        List<ItemStack> inputs = new ArrayList<>();
        for (int i = 0; i < grid.m_6643_(); i++) {
            if (!grid.m_8020_(i).m_41619_()) {
                inputs.add(grid.m_8020_(i));
            }
        }
        return inputs.size() == ingredients.size() && assign(inputs, 0, new boolean[ingredients.size()]);
    }

    private boolean assign(List<ItemStack> inputs, int index, boolean[] used) {
        if (index == inputs.size()) {
            return true;
        }
        for (int i = 0; i < ingredients.size(); i++) {
            if (!used[i] && ingredients.get(i).test(inputs.get(index))) {
                used[i] = true;
                if (assign(inputs, index + 1, used)) {
                    return true;
                }
                used[i] = false;
            }
        }
        return false;
    }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        @Override
        public ShapelessRecipe m_6729_(ResourceLocation id, JsonObject json) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            GsonHelper.m_13933_(json, "ingredients").forEach(e -> {
                Ingredient ingredient = Ingredient.m_288218_(e, false);
                if (!ingredient.m_43947_()) {
                    ingredients.add(ingredient);
                }
            });
            // Only an empty list is rejected here; Minecraft also throws when there are more than
            // nine ingredients.
            if (ingredients.isEmpty()) {
                throw new JsonSyntaxException("No ingredients for shapeless recipe");
            }
            return new ShapelessRecipe(id, GsonHelper.m_13851_(json, "group", ""),
                    ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result")), ingredients);
        }

        @Override
        public ShapelessRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // No category enum is read after the group here, so this layout differs from
            // Minecraft's, which puts the category between the group and the ingredient count.
            String group = buf.m_130136_(32767);
            int n = buf.m_130242_();
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            for (int i = 0; i < n; i++) {
                ingredients.add(Ingredient.m_43940_(buf));
            }
            return new ShapelessRecipe(id, group, buf.m_130267_(), ingredients);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, ShapelessRecipe recipe) {
            buf.m_130070_(recipe.group);
            buf.m_130130_(recipe.ingredients.size());
            recipe.ingredients.forEach(i -> i.m_43923_(buf));
            buf.m_130055_(recipe.result);
        }
    }
}
