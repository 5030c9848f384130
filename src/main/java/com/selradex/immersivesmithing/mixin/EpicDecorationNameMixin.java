/*
 * When a decoration is removed, copies a value from the input onto every result of the same item.
 * This happens only when the input passes the m_41788_ check and the integration for its item's
 * registry namespace is enabled. The results are changed in the returned list itself.
 */
package com.selradex.immersivesmithing.mixin;

import com.selradex.immersivesmithing.compat.Integrations;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Removing a decoration produces fresh stacks, which drops any name the player
 * set on the input. When the input item's namespace has its integration
 * enabled, that name is carried back onto the results of the same item.
 */
@Pseudo
@Mixin(targets = "com.magistuarmory.item.crafting.DecorationRemoveRecipe", remap = false)
public abstract class EpicDecorationNameMixin {

    @Inject(method = "takeApart", at = @At("RETURN"))
    private static void immersiveSmithing$personalName(ItemStack input, CallbackInfoReturnable<List<ItemStack>> cir) {
        // The registry key's namespace of the input item decides which integration switch applies.
        if (!input.m_41788_() || !Integrations.enabled(
                BuiltInRegistries.f_257033_.m_7981_(input.m_41720_()).m_135827_())) {
            return;
        }

        // The value is taken from the input afresh for each matching result, so results never
        // share one object. Results of other items are left alone, and an empty list does nothing.
        for (ItemStack out : cir.getReturnValue()) {
            if (out.m_150930_(input.m_41720_())) {
                out.m_41714_(input.m_41786_().m_6881_());
            }
        }
    }
}
