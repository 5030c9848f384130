package com.selradex.immersivesmithing.client.guide;

import com.selradex.immersivesmithing.material.MaterialUnits;
import com.selradex.immersivesmithing.recipe.AuxiliaryIngredient;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.registry.ModRecipeTypes;
import com.selradex.immersivesmithing.work.ProcessProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/**
 * An item's recipe, derived live from the world's recipe manager: the metal it needs, what it
 * wants fitted and what it consumes, the process it runs by name, and the recipe it stands in for.
 * When several recipes build the same result the card cycles through them.
 *
 * <p>The index by result is rebuilt only when the manager or its recipe count changes.
 */
public class RecipeCard extends GuideCard {
    String item;
    @Nullable
    String recipe;

    /** One entry per result item; rebuilt when the recipe manager or its size changes. */
    private static RecipeManager indexed;
    private static int indexedSize = -1;
    private static Map<Item, List<SmithingRecipe>> byResult = Map.of();

    @Override
    protected void resolve(UnaryOperator<IVariable> variables) {
        this.item = variable(variables, item);
        this.recipe = variable(variables, recipe);
    }

    @Override
    protected void draw(GuiGraphics graphics, IComponentRenderContext context, float tick, int mx, int my) {
        // A null item becomes an empty id; if it cannot be parsed or is not registered, the raw
        // text is shown, printed as "null" when absent.
        ResourceLocation itemId = ResourceLocation.m_135820_(item == null ? "" : item);
        Item target = itemId == null || !ForgeRegistries.ITEMS.containsKey(itemId)
                ? null : ForgeRegistries.ITEMS.getValue(itemId);
        int top = y;

        if (target == null) {
            text(graphics, context,
                    Component.m_237110_("book.immersive_smithing.card.recipe.unknown_item", String.valueOf(item)),
                    x, top, PAGE_WIDTH, context.getTextColor());
            return;
        }

        // The result, drawn by the component so it gets the item model and tooltip.
        ItemStack shown = new ItemStack(target);
        context.renderItemStack(graphics, x, top, mx, my, shown);
        text(graphics, context, shown.m_41786_(), x + 20, top + 4, 96, context.getHeaderColor());
        top += 20;

        List<SmithingRecipe> routes = routes(target);
        if (routes.isEmpty()) {
            // No routes and no level means recipes are not loaded yet; with a level it means none
            // exist for this item.
            String key = Minecraft.m_91087_().f_91073_ == null
                    ? "book.immersive_smithing.card.loading"
                    : "book.immersive_smithing.card.recipe.none";
            text(graphics, context, Component.m_237115_(key), x, top, PAGE_WIDTH, context.getTextColor());
            return;
        }
        // One route per 60 ticks in the book.
        SmithingRecipe shownRecipe = routes.get((context.getTicksInBook() / 60) % routes.size());

        int color = context.getTextColor();
        top = text(graphics, context,
                Component.m_237110_("book.immersive_smithing.card.recipe.metal",
                        MaterialUnits.describe(shownRecipe.metalUnits()), shownRecipe.familyName()),
                x, top, PAGE_WIDTH, color) + 2;

        // Components and consumables are different promises; say which is which.
        List<AuxiliaryIngredient> fitted = new ArrayList<>();
        List<AuxiliaryIngredient> consumed = new ArrayList<>();
        // consumesEquipment decides the list; anything not consumed counts as fitted.
        for (AuxiliaryIngredient aux : shownRecipe.auxiliary()) {
            (aux.consumesEquipment() ? consumed : fitted).add(aux);
        }
        top = ingredients(graphics, context, "book.immersive_smithing.card.recipe.components", fitted, top, mx, my);
        top = ingredients(graphics, context, "book.immersive_smithing.card.recipe.consumes", consumed, top, mx, my);

        // An unresolved profile reads as loading rather than a missing process.
        ProcessProfile profile = KnowledgeView.resolve(shownRecipe);
        Component process = profile != null
                ? ProcessCard.profileName(profile.id())
                : Component.m_237115_("book.immersive_smithing.card.loading");
        top = text(graphics, context, Component.m_237110_("book.immersive_smithing.card.recipe.process", process),
                x, top, PAGE_WIDTH, color) + 2;

        if (shownRecipe.sourceRecipe() != null) {
            top = text(graphics, context,
                    Component.m_237110_(
                            shownRecipe.isAuto() ? "book.immersive_smithing.card.recipe.auto"
                                    : "book.immersive_smithing.card.recipe.replaces",
                            shownRecipe.sourceRecipe().toString()).m_130940_(ChatFormatting.DARK_GRAY),
                    x, top, PAGE_WIDTH, color);
        }

        if (routes.size() > 1) { // note that this is not the only way to build it
            text(graphics, context,
                    Component.m_237110_("book.immersive_smithing.card.recipe.routes", routes.size())
                            .m_130940_(ChatFormatting.DARK_GRAY), x, top, PAGE_WIDTH, color);
        }
    }

    private int ingredients(GuiGraphics graphics, IComponentRenderContext context, String key,
                            List<AuxiliaryIngredient> list, int top, int mx, int my) {
        // An empty list draws nothing, not even its heading, and leaves top unchanged.
        if (list.isEmpty()) return top;
        top = text(graphics, context, Component.m_237115_(key), x, top, PAGE_WIDTH, context.getTextColor());
        int left = x;
        for (AuxiliaryIngredient aux : list) {
            // Slots are 18 pixels in a 116-pixel width, so six fit per row and the seventh wraps.
            if (left + 18 > x + PAGE_WIDTH) { left = x; top += 18; }
            // The component's own renderer cycles tags; counts above one are drawn over it here.
            Ingredient ingredient = aux.ingredient();
            context.renderIngredient(graphics, left, top, mx, my, ingredient);
            if (aux.count() > 1) {
                // The count is drawn after the ingredient so it lands over the slot's lower right.
                graphics.m_280056_(font(), String.valueOf(aux.count()), left + 11, top + 9, -1, true);
            }
            left += 18;
        }
        // Returns 19 below the last row's top: one slot height plus a pixel of spacing.
        return top + 19;
    }

    /** Routes for a result, filtered to one recipe id when one is given. */
    static List<SmithingRecipe> routes(Item target, @Nullable String recipeId) {
        List<SmithingRecipe> all = index().getOrDefault(target, List.of());
        // A null or empty id keeps every route; otherwise the whole id string must match, and no
        // match gives an empty list that reads as "none".
        if (recipeId == null || recipeId.isEmpty()) return all;
        return all.stream().filter(r -> r.m_6423_().toString().equals(recipeId)).toList();
    }

    private List<SmithingRecipe> routes(Item target) {
        return routes(target, recipe);
    }

    private static synchronized Map<Item, List<SmithingRecipe>> index() {
        Minecraft mc = Minecraft.m_91087_();
        // With no level the cached index is left as it is, so a later draw with a level compares
        // against the old key.
        if (mc.f_91073_ == null) return Map.of();
        RecipeManager manager = mc.f_91073_.m_7465_();
        List<SmithingRecipe> recipes = manager.m_44013_(ModRecipeTypes.SMITHING.get());
        // Rebuilt when the manager instance or its recipe count changes; a same-sized swap within
        // one manager is not detected.
        if (manager != indexed || recipes.size() != indexedSize) {
            Map<Item, List<SmithingRecipe>> next = new HashMap<>();
            for (SmithingRecipe r : recipes) {
                // Each result keeps its recipes in the manager's order, which fixes the cycling
                // order on the page.
                next.computeIfAbsent(r.resultItem(), k -> new ArrayList<>()).add(r);
            }
            byResult = next;
            indexed = manager;
            indexedSize = recipes.size();
        }
        return byResult;
    }

    @Override
    protected String describe() {
        return item;
    }
}
