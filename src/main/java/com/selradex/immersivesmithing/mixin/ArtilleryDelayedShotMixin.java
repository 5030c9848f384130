/*
 * Wraps the Runnable that each listed wheellock and fire-lance procedure queues from execute,
 * passing it to ArtilleryShot.capture and queueing whatever that returns in its place. The queued
 * work runs only after execute has returned, and by then ArtilleryShotMixin has already called
 * ArtilleryShot.end. So the redirect inside those lambdas relies on the wrapped Runnable to see
 * the weapon.
 */
package com.selradex.immersivesmithing.mixin;

import com.selradex.immersivesmithing.compat.epicknights.ArtilleryShot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Pseudo
@Mixin(targets = {
        "net.mcreator.artilleryaddon.procedures.DualWheellockCarbineRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.DualWheellockPistolRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.FireLanceRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.WheellockBreechloadingRilfeRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.WheellockHandMortarRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.WheellockHuntingRilfeRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.WheellockMusketRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.WheellockPistolRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.WheellockWallgunRightclickProcedure",
}, remap = false)
public abstract class ArtilleryDelayedShotMixin {

    // index 1 is the Runnable, the second parameter of queueServerWork after the int delay; every
    // such call in execute is rewritten.
    @ModifyArg(method = "execute", index = 1,
            at = @At(value = "INVOKE",
                    target = "Lnet/mcreator/artilleryaddon/ArtilleryAddonMod;queueServerWork(ILjava/lang/Runnable;)V"))
    private static Runnable immersiveSmithing$capture(Runnable shot) {
        return ArtilleryShot.capture(shot);
    }
}
