/*
 * Single-method hook that builds smithing recipes in code; it is given the material registry and
 * registry access to build them from.
 */
package com.selradex.immersivesmithing.api;

import com.selradex.immersivesmithing.material.MaterialRegistry;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;

import java.util.Collection;

import net.minecraft.core.RegistryAccess;

/**
 * Programmatic registration of {@link SmithingRecipe}s.
 */
@FunctionalInterface
public interface ISmithingRecipeProvider {

    Collection<SmithingRecipe> recipes(MaterialRegistry materials, RegistryAccess access);
}
