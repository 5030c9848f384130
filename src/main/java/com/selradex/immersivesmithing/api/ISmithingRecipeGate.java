package com.selradex.immersivesmithing.api;

import com.selradex.immersivesmithing.recipe.SmithingRecipe;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Mod hook: veto the execution of a known recipe for a specific player.
 *
 * <p>Return an empty {@link Optional} to allow, or a {@link Component} reason to refuse.
 */
@FunctionalInterface
public interface ISmithingRecipeGate {

    /** @return the reason this recipe is denied to {@code smith}; empty when it may be crafted. */
    Optional<Component> deny(ServerPlayer smith, SmithingRecipe recipe);
}
