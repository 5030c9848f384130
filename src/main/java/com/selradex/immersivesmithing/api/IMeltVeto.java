package com.selradex.immersivesmithing.api;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Mod hook: a provider may refuse to melt a stack. Return a non-empty {@link Optional} holding the
 * reason to forbid melting, or {@link Optional#empty()} to allow it.
 */
@FunctionalInterface
public interface IMeltVeto {

    /**
     * Return Optional.empty(), never null, when this provider has no objection to melting the
     * stack.
     */
    Optional<Component> vetoMelting(ItemStack stack);
}
