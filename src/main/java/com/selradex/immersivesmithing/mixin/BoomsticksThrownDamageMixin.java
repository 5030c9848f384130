/*
 * Scales the damage that Boomsticks' thrown javelin, wardart, axe and knife compute in onHitEntity
 * by ProjectileEfficacy.launchMultiplier for the same entity. The classes also take on
 * NativeProjectile.DirectDamage.
 */
package com.selradex.immersivesmithing.mixin;

import com.selradex.immersivesmithing.compat.epicknights.NativeProjectile;
import com.selradex.immersivesmithing.quality.ProjectileEfficacy;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Boomsticks' thrown weapons compute their damage in onHitEntity; this scales
 * that damage by the launch multiplier recorded for the projectile.
 */
@Pseudo
@Mixin(targets = {
        "com.TBK.medieval_boomsticks.server.entity.ThrownJavelin",
        "com.TBK.medieval_boomsticks.server.entity.ThrowableWardart",
        "com.TBK.medieval_boomsticks.server.entity.ThrowableAxe",
        "com.TBK.medieval_boomsticks.server.entity.ThrowableKnife"
}, remap = false)
public abstract class BoomsticksThrownDamageMixin implements NativeProjectile.DirectDamage {

    // STORE with ordinal 0, plus ordinal 0 on the float locals, picks the first write to the first
    // float local, so only that initial damage value is scaled. For example, a stored 8.0 with a
    // multiplier of 1.25 becomes 10.0.
    @ModifyVariable(method = {"onHitEntity", "m_5790_"},
            at = @At(value = "STORE", ordinal = 0), ordinal = 0)
    private float immersive_smithing$damage(float damage) {
        return (float) (damage * ProjectileEfficacy.launchMultiplier((Entity) (Object) this));
    }
}
