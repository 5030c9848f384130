/*
 * Brackets the two ways a javelin or throwing cross ends its use, finishUsingItem and
 * releaseUsing, with ArtilleryThrow.begin and end for the owner and stack. The throw procedures
 * these methods run are redirected by ArtilleryThrownHandMixin and ArtilleryThrownSpawnMixin.
 * Those redirects call into ArtilleryThrow while this window is open, so begin must come before
 * them and end after.
 */
package com.selradex.immersivesmithing.mixin;

import com.selradex.immersivesmithing.compat.epicknights.ArtilleryThrow;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records the thrown weapon for the duration of its use, so the throw
 * procedures run during that use can find it.
 */
@Pseudo
@Mixin(targets = {
        "net.mcreator.artilleryaddon.item.JavelinItem",
        "net.mcreator.artilleryaddon.item.ThrowingCrossItem"
}, remap = false)
public abstract class ArtilleryThrownUseMixin {

    // HEAD makes begin run before any procedure the method calls, so the owner and stack are
    // already recorded when the redirected calls happen.
    @Inject(method = {"finishUsingItem", "m_5922_"}, at = @At("HEAD"))
    private void immersive_smithing$beginFinish(ItemStack stack, Level level, LivingEntity owner,
                                                CallbackInfoReturnable<ItemStack> cir) {
        ArtilleryThrow.begin(owner, stack);
    }

    // RETURN fires on every normal return, but not when the method throws; in that case end is not
    // called.
    @Inject(method = {"finishUsingItem", "m_5922_"}, at = @At("RETURN"))
    private void immersive_smithing$endFinish(ItemStack stack, Level level, LivingEntity owner,
                                              CallbackInfoReturnable<ItemStack> cir) {
        ArtilleryThrow.end();
    }

    // releaseUsing gets the same pairing as finishUsingItem, since a throw can end through either
    // path.
    @Inject(method = {"releaseUsing", "m_5551_"}, at = @At("HEAD"))
    private void immersive_smithing$beginRelease(ItemStack stack, Level level, LivingEntity owner,
                                                 int timeLeft, CallbackInfo ci) {
        ArtilleryThrow.begin(owner, stack);
    }

    // timeLeft is unused, but the handler needs it so that its parameters match the target method.
    @Inject(method = {"releaseUsing", "m_5551_"}, at = @At("RETURN"))
    private void immersive_smithing$endRelease(ItemStack stack, Level level, LivingEntity owner,
                                               int timeLeft, CallbackInfo ci) {
        ArtilleryThrow.end();
    }
}
