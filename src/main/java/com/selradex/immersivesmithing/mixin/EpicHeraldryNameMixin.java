/*
 * Runs after the assemble methods of the heraldry and armor decoration recipes and edits the
 * returned stack in place. For an output that is not empty and whose registry namespace has its
 * integration enabled, it copies the value from the first grid slot holding the same item and
 * passing the m_41788_ check.
 */
package com.selradex.immersivesmithing.mixin;

import com.selradex.immersivesmithing.compat.Integrations;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Heraldry and armor decoration recipes assemble a fresh result stack, so the
 * name set on the decorated piece would be lost. When the result item's
 * namespace has its integration enabled, the first named input of the same
 * item passes its name on to the output.
 */
@Pseudo
@Mixin(targets = {"com.magistuarmory.item.crafting.HeraldryRecipe",
        "com.magistuarmory.item.crafting.ArmorDecorationRecipe"}, remap = false)
public abstract class EpicHeraldryNameMixin {

    // Both descriptors pin the overload that takes a CraftingContainer and a RegistryAccess, so
    // other assemble overloads in these classes are left alone.
    @Inject(method = {"assemble(Lnet/minecraft/world/inventory/CraftingContainer;Lnet/minecraft/core/RegistryAccess;)Lnet/minecraft/world/item/ItemStack;",
            "m_5874_(Lnet/minecraft/world/inventory/CraftingContainer;Lnet/minecraft/core/RegistryAccess;)Lnet/minecraft/world/item/ItemStack;"},
            at = @At("RETURN"))
    private void immersiveSmithing$personalName(CraftingContainer grid, RegistryAccess access,
                                                CallbackInfoReturnable<ItemStack> cir) {
        ItemStack output = cir.getReturnValue();
        // An empty output is returned at once, so nothing is copied for a grid that assembled
        // nothing.
        if (output.m_41619_() || !Integrations.enabled(
                BuiltInRegistries.f_257033_.m_7981_(output.m_41720_()).m_135827_())) {
            return;
        }

        // Slots are scanned in index order, and the return after the first copy makes the
        // lowest-index match win. For example, matching inputs in slots 2 and 5 give the output
        // slot 2's value.
        for (int i = 0; i < grid.m_6643_(); i++) {
            ItemStack input = grid.m_8020_(i);
            if (input.m_150930_(output.m_41720_()) && input.m_41788_()) {
                output.m_41714_(input.m_41786_().m_6881_());
                return;
            }
        }
    }
}
