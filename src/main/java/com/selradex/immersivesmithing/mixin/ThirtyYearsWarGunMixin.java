/*
 * Scales the damage that Thirty Years War guns deal when they fire. The redirect swaps the gun's
 * armor-piercing damage call for one that multiplies the damage by the firing stack's projectile
 * efficacy, then calls the same method. The server config toggle is read on every shot, so it
 * takes effect without a restart.
 */
package com.selradex.immersivesmithing.mixin;

import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.quality.ProjectileEfficacy;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Thirty Years War: redirects the static {@code GunItem.hurtWithArmorPiercing(...)}
 * call inside {@code performShooting} so the shot damage is scaled by the firing
 * stack's projectile efficacy. With the ranged-efficacy toggle off the damage is
 * passed through unchanged.
 */
@Pseudo
@Mixin(targets = "com.magistuarmory.thirtyyearswar.item.GunItem", remap = false)
public abstract class ThirtyYearsWarGunMixin {
    /**
     * The body never runs: Mixin binds this shadow to the target's own static method, so calling
     * it here performs the real hit.
     */
    @Shadow
    private static void hurtWithArmorPiercing(Entity target, DamageSource source, float damage, int piercing) {
        throw new AssertionError();
    }

    /**
     * The last three parameters capture performShooting's own arguments after the redirected
     * call's arguments, so the handler can see which stack fired.
     */
    @Redirect(method = "performShooting",
            at = @At(value = "INVOKE",
                    target = "Lcom/magistuarmory/thirtyyearswar/item/GunItem;"
                            + "hurtWithArmorPiercing(Lnet/minecraft/world/entity/Entity;"
                            + "Lnet/minecraft/world/damagesource/DamageSource;FI)V"))
    private void immersive_smithing$shotDamage(Entity target, DamageSource source, float damage,
                                               int piercing, ItemStack firingStack, Level level,
                                               LivingEntity shooter) {
        // With the toggle on, 10.0 damage and an efficacy of 0.8 give 8.0f; with it off, the
        // multiplier is 1.0 and the damage is unchanged.
        double efficacy = ServerConfig.get(ServerConfig.EPIC_KNIGHTS_RANGED_EFFICACY)
                ? ProjectileEfficacy.efficacy(firingStack) : 1.0;
        // The piercing value is passed through unchanged; only the damage is scaled.
        hurtWithArmorPiercing(target, source, (float) (damage * efficacy), piercing);
    }
}
