// Stand-in for Minecraft 1.20.1's SmithingTransformRecipe: template + base + addition -> result, keeping the base's
// tag. The container's slots are 0 template, 1 base, 2 addition.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Implements Recipe<Container> directly, whereas in Minecraft 1.20.1 this class implements
 * SmithingRecipe, so code that checks for that interface does not match this stub.
 */
public class SmithingTransformRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    private final Ingredient template;
    private final Ingredient base;
    private final Ingredient addition;
    private final ItemStack result;

    public SmithingTransformRecipe(ResourceLocation id, Ingredient template, Ingredient base, Ingredient addition,
                                   ItemStack result) {
        this.id = id;
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return RecipeSerializer.SMITHING_TRANSFORM;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return RecipeType.SMITHING;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return result;
    }

    @Override
    public boolean m_5818_(Container container, Level level) {
        return template.test(container.m_8020_(0)) && base.test(container.m_8020_(1)) && addition.test(container.m_8020_(2));
    }

    public boolean m_266166_(ItemStack stack) {
        return template.test(stack);
    }

    public boolean m_266343_(ItemStack stack) {
        return base.test(stack);
    }

    public boolean m_266253_(ItemStack stack) {
        return addition.test(stack);
    }

    public static class Serializer implements RecipeSerializer<SmithingTransformRecipe> {
        @Override
        public SmithingTransformRecipe m_6729_(ResourceLocation id, JsonObject json) {
            return new SmithingTransformRecipe(id,
                    Ingredient.m_43917_(json.get("template")),
                    Ingredient.m_43917_(json.get("base")),
                    Ingredient.m_43917_(json.get("addition")),
                    ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result")));
        }

        @Override
        public SmithingTransformRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            return new SmithingTransformRecipe(id, Ingredient.m_43940_(buf), Ingredient.m_43940_(buf),
                    Ingredient.m_43940_(buf), buf.m_130267_());
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, SmithingTransformRecipe recipe) {
            recipe.template.m_43923_(buf);
            recipe.base.m_43923_(buf);
            recipe.addition.m_43923_(buf);
            buf.m_130055_(recipe.result);
        }
    }
}
