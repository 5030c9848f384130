/*
 * Connects the smithing mod to JEI. It adds a smithing recipe category with its recipes, catalyst
 * blocks and info pages, and lets the smithing work view open JEI's recipe or uses page for a
 * hovered stack. The constructor registers JEI's recipes screen with WorkViewClient as an overlay.
 * Once JEI's runtime exists, a key handler is installed in WorkViewClient; when the runtime goes
 * away, it is replaced by one that always returns false. Recipe registration reads recipes from
 * f_91073_, so it does nothing while that is null.
 */
package com.selradex.immersivesmithing.client.compat.jei;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.client.station.WorkViewClient;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.registry.ModRecipeTypes;
import com.selradex.immersivesmithing.registry.ModTags;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiKeyMappings;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public class ImmersiveSmithingJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID = ImmersiveSmithing.id("jei_plugin");
    /**
     * True for any screen implementing IRecipesGui; WorkViewClient receives it as the overlay
     * predicate.
     */
    private static final Predicate<Screen> RECIPE_PAGE = IRecipesGui.class::isInstance;

    public ImmersiveSmithingJeiPlugin() {
        // Runs in the constructor, so the predicate is registered before any runtime callback
        // arrives.
        WorkViewClient.registerOverlay(RECIPE_PAGE);
    }

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // Route JEI's show-recipe / show-uses keys to the recipes GUI for the hovered stack
        WorkViewClient.setRecipeKeys((stack, key) -> {
            IJeiKeyMappings keys = runtime.getKeyMappings();
            // Show-recipe is checked first, so if one key is bound to both actions, the stack
            // opens as an OUTPUT focus (recipes that make it) rather than as an INPUT focus (its
            // uses).
            RecipeIngredientRole role = keys.getShowRecipe().isActiveAndMatches(key) ? RecipeIngredientRole.OUTPUT
                    : keys.getShowUses().isActiveAndMatches(key) ? RecipeIngredientRole.INPUT : null;
            // Neither JEI mapping matched, so no recipes page is opened and false is returned.
            if (role == null) {
                return false;
            }
            runtime.getRecipesGui().show(runtime.getJeiHelpers().getFocusFactory().createFocus(role, VanillaTypes.ITEM_STACK, stack));
            return true;
        });
    }

    @Override
    public void onRuntimeUnavailable() {
        // Swaps in a handler that never matches while JEI has no runtime, instead of keeping the
        // lambda that holds the old one.
        WorkViewClient.setRecipeKeys((stack, key) -> false);
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new SmithingRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // With no f_91073_ there is nothing to read, so this returns before adding anything,
        // including the info pages below.
        if (Minecraft.m_91087_().f_91073_ == null) {
            return;
        }

        List<SmithingRecipe> recipes = new ArrayList<>(Minecraft.m_91087_().f_91073_.m_7465_()
                .m_44013_(ModRecipeTypes.SMITHING.get()));
        // Sorting by the result item's registry id string gives JEI an alphabetical order; for
        // example, a result "ekotsk:a" is listed before "minecraft:b".
        recipes.sort(Comparator.comparing(r -> BuiltInRegistries.f_257033_.m_7981_(r.resultItem()).toString()));
        registration.addRecipes(SmithingRecipeCategory.TYPE, recipes);
        // Walks every registered item. Each item in the open-helms namespace gets the visor note,
        // while in the ekotsk namespace only items tagged NON_RECYCLABLE get the acquisition note.
        for (Item item : BuiltInRegistries.f_257033_) {
            String namespace = BuiltInRegistries.f_257033_.m_7981_(item).m_135827_();
            ItemStack stack = new ItemStack(item);
            if (namespace.equals("epicknights_open_helms")) {
                registration.addItemStackInfo(stack, Component.m_237115_("jei.immersive_smithing.native_visors"));
            } else if (namespace.equals("ekotsk") && stack.m_204117_(ModTags.NON_RECYCLABLE)) {
                registration.addItemStackInfo(stack, Component.m_237115_("jei.immersive_smithing.unique_acquisition"));
            }

        }
        // Each tier has its own tongs and hammer items, so every tier gets its own entries; the
        // tongs get two text pages, and the second covers casting.
        for (SmithingTier tier : SmithingTier.values()) {
            registration.addItemStackInfo(new ItemStack(ModItems.tongs(tier)),
                    Component.m_237115_("jei.immersive_smithing.info.tongs"),
                    Component.m_237115_("jei.immersive_smithing.info.tongs_casting"));
            registration.addItemStackInfo(new ItemStack(ModItems.hammer(tier)),
                    Component.m_237115_("jei.immersive_smithing.info.hammer"));
        }
        registration.addItemStackInfo(new ItemStack(ModItems.SMITHS_FORGE.get()),
                Component.m_237115_("jei.immersive_smithing.info.forge"),
                Component.m_237115_("jei.immersive_smithing.info.forge_casting"));
        registration.addItemStackInfo(new ItemStack(ModItems.SMITHS_ANVIL.get()),
                Component.m_237115_("jei.immersive_smithing.info.anvil"));
        registration.addItemStackInfo(new ItemStack(ModItems.SMITHS_TROUGH.get()),
                Component.m_237115_("jei.immersive_smithing.info.trough"));
        registration.addItemStackInfo(new ItemStack(ModItems.SMITHS_GRINDSTONE.get()),
                Component.m_237115_("jei.immersive_smithing.info.grindstone"));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Only forge, anvil and trough are catalysts for the smithing category; the grindstone
        // gets just an info page.
        registration.addRecipeCatalyst(new ItemStack(ModItems.SMITHS_FORGE.get()), SmithingRecipeCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModItems.SMITHS_ANVIL.get()), SmithingRecipeCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModItems.SMITHS_TROUGH.get()), SmithingRecipeCategory.TYPE);
    }
}
