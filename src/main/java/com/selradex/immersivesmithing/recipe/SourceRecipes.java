/*
 * Sorts a recipe into one of four kinds by its exact runtime class and, failing that, by its
 * serializer's registry id, and builds a readable label from the same id. Each kind carries two
 * flags, whether it is a crafting recipe and whether base item data travels onto the result, and
 * every kind except CUSTOM counts as adaptable.
 */
package com.selradex.immersivesmithing.recipe;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;

import org.jetbrains.annotations.Nullable;

/**
 * Source-recipe classification and description helpers.
 */
public final class SourceRecipes {
    public enum Kind {
        PLAIN_CRAFTING(true, false),
        DATA_CARRYING_CRAFTING(true, true),
        SMITHING_UPGRADE(false, true),
        CUSTOM(false, false);

        private final boolean crafting;
        private final boolean carriesBaseData;

        Kind(final boolean crafting, final boolean carriesBaseData) {
            this.crafting = crafting;
            this.carriesBaseData = carriesBaseData;
        }

        public boolean isCrafting() {
            return this.crafting;
        }

        public boolean carriesBaseData() {
            return this.carriesBaseData;
        }

        public boolean isAdaptable() {
            return this != CUSTOM;
        }
    }

    /**
     * Shaped-recipe serializers whose recipes carry the base item's data onto the result.
     */
    private static final Set<ResourceLocation> DATA_CARRYING_SERIALIZERS =
            Set.of(new ResourceLocation("botania", "armor_upgrade"));

    public static Kind kind(final Recipe<?> recipe) {
        final Class<?> type = recipe.getClass();
        // Exact class equality rather than instanceof, so subclasses of these recipe types skip
        // the plain cases and are judged by serializer below.
        if (type == ShapedRecipe.class || type == ShapelessRecipe.class) {
            return Kind.PLAIN_CRAFTING;
        }
        if (type == SmithingTransformRecipe.class) {
            return Kind.SMITHING_UPGRADE;
        }

        final ResourceLocation serializer = serializerId(recipe);
        // Only a ShapedRecipe subclass can reach DATA_CARRYING_CRAFTING, since an exact
        // ShapedRecipe has already returned plain; a shapeless recipe under a listed serializer
        // stays CUSTOM.
        if (serializer != null
                && DATA_CARRYING_SERIALIZERS.contains(serializer)
                && recipe instanceof ShapedRecipe) {
            return Kind.DATA_CARRYING_CRAFTING;
        }
        return Kind.CUSTOM;
    }

    @Nullable
    public static ResourceLocation serializerId(final Recipe<?> recipe) {
        // Any runtime failure in the lookup yields null, which kind treats as CUSTOM and describe
        // reports as unregistered.
        try {
            return BuiltInRegistries.f_256769_.m_7981_(recipe.m_7707_());
        } catch (final RuntimeException e) {
            return null;
        }
    }

    public static String describe(final Recipe<?> recipe) {
        final ResourceLocation serializer = serializerId(recipe);
        // For example an exact shaped recipe whose lookup fails gives "unregistered serializer
        // (net.minecraft.world.item.crafting.ShapedRecipe)".
        return (serializer != null ? serializer.toString() : "unregistered serializer")
                + " (" + recipe.getClass().getName() + ")";
    }

    private SourceRecipes() {
    }
}
