// Stand-in host for JEI (not part of JEI's API): loads a plugin the way JEI does — categories,
// then recipes, then catalysts — keeps everything it registers, and can start and stop a runtime.
package mezz.jei.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class JeiHost {
    public static final IJeiHelpers HELPERS = new Helpers();

    private JeiHost() {
    }

    /** Makes a plugin from a class marked {@link JeiPlugin}, through its no-argument constructor. */
    public static IModPlugin instantiate(Class<?> pluginClass) {
        if (!pluginClass.isAnnotationPresent(JeiPlugin.class) || !IModPlugin.class.isAssignableFrom(pluginClass)) {
            throw new IllegalArgumentException(pluginClass + " is not a @JeiPlugin IModPlugin");
        }
        try {
            return (IModPlugin) pluginClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + pluginClass, e);
        }
    }

    /** Runs the plugin's registration: categories, then recipes, then catalysts. */
    public static Loaded load(IModPlugin plugin) {
        Loaded loaded = new Loaded();
        plugin.registerCategories(loaded.new Categories());
        plugin.registerRecipes(loaded.new Recipes());
        plugin.registerRecipeCatalysts(loaded.new Catalysts());
        return loaded;
    }

    /** An info page: the stack and its lines. */
    public record Info(ItemStack stack, List<Component> lines) {}

    /** One placed slot of a laid-out recipe. */
    public static final class Slot implements IRecipeSlotBuilder {
        public final RecipeIngredientRole role;
        public final List<Object> ingredients = new ArrayList<>();

        Slot(RecipeIngredientRole role) {
            this.role = role;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            ingredients.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
            ingredients.addAll(stacks);
            return this;
        }

        /**
         * The background and its offsets are ignored here, while JEI draws that drawable behind
         * the slot at the given offset.
         */
        @Override
        public IRecipeSlotBuilder setBackground(IDrawable background, int xOffset, int yOffset) {
            return this;
        }
    }

    /** A recorded recipe layout. */
    public static final class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        public final List<Slot> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            // The x and y are dropped, so slots keep no position, unlike JEI, which places each
            // slot at x, y in the recipe's area.
            Slot slot = new Slot(role);
            slots.add(slot);
            return slot;
        }

        @Override
        public List<List<Object>> getSlotIngredients(RecipeIngredientRole role) {
            List<List<Object>> out = new ArrayList<>();
            for (Slot slot : slots) {
                if (slot.role == role) {
                    out.add(Collections.unmodifiableList(slot.ingredients));
                }
            }
            return out;
        }
    }

    /** Everything one plugin registered. */
    public static final class Loaded {
        public final List<IRecipeCategory<?>> categories = new ArrayList<>();
        public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
        public final List<Info> infos = new ArrayList<>();
        public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        public <T> List<T> recipes(RecipeType<T> type) {
            return (List<T>) Collections.unmodifiableList(recipes.getOrDefault(type, List.of()));
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public <T> IRecipeCategory<T> category(RecipeType<T> type) {
            for (IRecipeCategory<?> category : categories) {
                if (category.getRecipeType().equals(type)) {
                    return (IRecipeCategory<T>) category;
                }
            }
            return null;
        }

        /** Lays out one recipe through its category, with no focus, and draws it (drawing does nothing). */
        public <T> Layout layout(RecipeType<T> type, T recipe, @Nullable GuiGraphics graphics) {
            IRecipeCategory<T> category = Objects.requireNonNull(category(type), "no category " + type);
            Layout layout = new Layout();
            category.setRecipe(layout, recipe, List::of);
            if (graphics != null) {
                category.draw(recipe, layout, graphics, 0, 0);
            }
            return layout;
        }

        final class Categories implements IRecipeCategoryRegistration {
            @Override
            public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
                for (IRecipeCategory<?> category : recipeCategories) {
                    if (category(category.getRecipeType()) != null) {
                        throw new IllegalArgumentException("Duplicate category " + category.getRecipeType());
                    }
                    categories.add(category);
                }
            }

            @Override
            public IJeiHelpers getJeiHelpers() {
                return HELPERS;
            }
        }

        final class Recipes implements IRecipeRegistration {
            @Override
            public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
                recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(list);
            }

            @Override
            public void addItemStackInfo(ItemStack ingredient, Component... descriptionComponents) {
                infos.add(new Info(ingredient, List.of(descriptionComponents)));
            }
        }

        final class Catalysts implements IRecipeCatalystRegistration {
            @Override
            public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
                for (RecipeType<?> type : recipeTypes) {
                    catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(ingredient);
                }
            }
        }
    }

    /** A drawable of a size that draws nothing. */
    public record Drawable(int width, int height, @Nullable Object source) implements IDrawable {
    }

    private record Typed<V>(IIngredientType<V> getType, V getIngredient) implements ITypedIngredient<V> {}

    private record Focus<V>(RecipeIngredientRole getRole, ITypedIngredient<V> getTypedValue) implements IFocus<V> {}

    private static final class Helpers implements IJeiHelpers, IGuiHelper, IFocusFactory {
        @Override
        public IGuiHelper getGuiHelper() {
            return this;
        }

        @Override
        public IFocusFactory getFocusFactory() {
            return this;
        }

        @Override
        public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient) {
            return new Focus<>(role, new Typed<>(ingredientType, ingredient));
        }

        @Override
        public IDrawable createBlankDrawable(int width, int height) {
            return new Drawable(width, height, null);
        }

        @Override
        public IDrawable createDrawableItemStack(ItemStack ingredient) {
            return new Drawable(16, 16, ingredient);
        }

        @Override
        public IDrawable getSlotDrawable() {
            return new Drawable(18, 18, null);
        }
    }
}
