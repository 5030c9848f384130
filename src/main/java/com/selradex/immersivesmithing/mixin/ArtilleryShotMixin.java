/*
 * Tracks the weapon of each listed artillery procedure from the head of execute to its return.
 * Wherever the procedure or its queued lambdas add an entity to the world, that entity and
 * ArtilleryShot.current go to ProjectileEfficacy.epicSnapshot before the add goes ahead. The hooks
 * must pair up: begin runs first with the weapon argument of execute, the redirect reads the
 * tracked weapon, and end runs on return. Shots queued for later fire after end, which is why
 * ArtilleryDelayedShotMixin wraps them.
 */
package com.selradex.immersivesmithing.mixin;

import com.selradex.immersivesmithing.compat.epicknights.ArtilleryShot;
import com.selradex.immersivesmithing.quality.ProjectileEfficacy;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Artillery procedures create their projectiles without the firing weapon at
 * hand, so the weapon is tracked for the duration of execute and its build is
 * applied to each projectile as it is added to the world.
 */
@Pseudo
@Mixin(targets = {
        "net.mcreator.artilleryaddon.procedures.ArquebusRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.BronzegunneRightclickedProcedure",
        "net.mcreator.artilleryaddon.procedures.CarbineRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.ChuKoNuShootProcedure",
        "net.mcreator.artilleryaddon.procedures.DualWheellockCarbineRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.DualWheellockPistolRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.FireLanceRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.HackbutMatchlockRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.HandcannonRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.HarquebusRightclick2Procedure",
        "net.mcreator.artilleryaddon.procedures.MarkmenRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.MatchlockPistolRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.MatchlockRifleRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.MinipistolaRightclickedProcedure",
        "net.mcreator.artilleryaddon.procedures.NobleGonneRightclickedProcedure",
        "net.mcreator.artilleryaddon.procedures.TestgunRightclickedProcedure",
        "net.mcreator.artilleryaddon.procedures.TillergunRightclickedProcedure",
        "net.mcreator.artilleryaddon.procedures.ToccolaRightclickedProcedure",
        "net.mcreator.artilleryaddon.procedures.ToradarRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.WheellockBreechloadingRilfeRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.WheellockHandMortarRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.WheellockHuntingRilfeRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.WheellockMusketRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.WheellockPistolRightclickProcedure",
        "net.mcreator.artilleryaddon.procedures.WheellockWallgunRightclickProcedure",
}, remap = false)
public abstract class ArtilleryShotMixin {

    // HEAD runs before any of the procedure's own code, so the weapon is set before the first
    // projectile can be spawned. The handler copies the parameters of execute, so every listed
    // class must declare execute with exactly this signature or the injection fails.
    @Inject(method = "execute", at = @At("HEAD"))
    private static void immersiveSmithing$begin(LevelAccessor world, double x, double y, double z,
                                                Entity shooter, ItemStack weapon, CallbackInfo ci) {
        ArtilleryShot.begin(weapon);
    }

    // RETURN matches only normal returns, so if execute throws, end is not called for that shot.
    @Inject(method = "execute", at = @At("RETURN"))
    private static void immersiveSmithing$end(LevelAccessor world, double x, double y, double z,
                                              Entity shooter, ItemStack weapon, CallbackInfo ci) {
        ArtilleryShot.end();
    }

    /**
     * The redirect also lands inside the delayed-shot lambdas, so this covers
     * both the immediate right-click path and the queued shot.
     */
    @Redirect(method = {"execute", "lambda$execute$0", "lambda$execute$1", "lambda$execute$2",
            "lambda$execute$3", "lambda$execute$4", "lambda$execute$5"},
            at = @At(value = "INVOKE", remap = true,
                    target = "Lnet/minecraft/world/level/Level;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"))
    private static boolean immersiveSmithing$snapshot(Level receiver, Entity projectile) {
        // The snapshot is taken before the entity enters the world, so whatever reacts to the add
        // already sees it. Inside a queued lambda, current() is read when the lambda runs, not
        // when execute ran.
        ProjectileEfficacy.epicSnapshot(projectile, ArtilleryShot.current());
        // The original add still runs on the same level with the same entity, and its boolean
        // result is returned unchanged, so the procedure's own handling of it is unaffected.
        return receiver.m_7967_(projectile);
    }
}
