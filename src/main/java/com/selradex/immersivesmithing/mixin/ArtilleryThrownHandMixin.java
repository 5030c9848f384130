/*
 * Replaces each m_21205_ call inside execute of the listed throw procedures with
 * ArtilleryThrow.actualHand for the same entity. Those procedures then work on whatever stack that
 * returns.
 */
package com.selradex.immersivesmithing.mixin;

import com.selradex.immersivesmithing.compat.epicknights.ArtilleryThrow;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The thrown-weapon execute() functions receive no itemstack and read the main
 * hand item instead; this points them at the hand actually holding the weapon.
 */
@Pseudo
@Mixin(targets = {
        "net.mcreator.artilleryaddon.procedures.JavelinPlayerFinishesUsingItemProcedure",
        "net.mcreator.artilleryaddon.procedures.ThrowingCrossPlayerFinshesUseingProcedure",
        "net.mcreator.artilleryaddon.procedures.GrenadeProcedure",
        "net.mcreator.artilleryaddon.procedures.DeleteThrownProcedure",
}, remap = false)
public abstract class ArtilleryThrownHandMixin {

    // remap = true on the At is needed because the target is a game method, while remap = false on
    // the Mixin covers the procedure classes. With no ordinal, every matching call in execute is
    // redirected, not only the first.
    @Redirect(method = "execute",
            at = @At(value = "INVOKE", remap = true,
                    target = "Lnet/minecraft/world/entity/LivingEntity;m_21205_()Lnet/minecraft/world/item/ItemStack;"))
    private static ItemStack immersive_smithing$actualHand(LivingEntity owner) {
        return ArtilleryThrow.actualHand(owner);
    }
}
