/*
 * Hooks Boomsticks' RechargeItem.shootProjectile at the point where a projectile is added to the
 * world. It passes that projectile and the weapon stack from the method's own arguments to
 * ProjectileEfficacy.epicSnapshot, then performs the add unchanged.
 */
package com.selradex.immersivesmithing.mixin;

import com.selradex.immersivesmithing.quality.ProjectileEfficacy;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Boomsticks projectiles are covered at the call that adds them to the world,
 * using the weapon itemstack that shootProjectile is already passed.
 */
@Pseudo
@Mixin(targets = "com.TBK.medieval_boomsticks.common.items.RechargeItem", remap = false)
public abstract class BoomsticksShotMixin {

    /**
     * After the redirected call's receiver and argument, the handler lists the target method's
     * parameters in order so that mixin captures them. The list must match shootProjectile's
     * signature exactly, or the redirect does not apply.
     */
    @Redirect(method = {"shootProjectile", "m_40894_"},
            at = @At(value = "INVOKE", remap = true,
                    target = "Lnet/minecraft/world/level/Level;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"))
    private static boolean immersive_smithing$snapshot(Level receiver, Entity projectile,
                                                       Level level, LivingEntity shooter,
                                                       InteractionHand hand, ItemStack weapon,
                                                       ItemStack ammunition, float pitch,
                                                       boolean creative, float speed,
                                                       float inaccuracy, float angle) {
        ProjectileEfficacy.epicSnapshot(projectile, weapon);
        // The original add and its result are kept, so RechargeItem's own handling of the return
        // value is unchanged.
        return receiver.m_7967_(projectile);
    }
}
