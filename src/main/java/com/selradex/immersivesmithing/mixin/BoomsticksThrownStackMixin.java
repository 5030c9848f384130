/*
 * Exposes the javelinItem field of Boomsticks' ThrownJavelin and ThrowableWeapon through
 * NativeProjectile.ThrownStack, so code holding that interface can read the thrown stack.
 */
package com.selradex.immersivesmithing.mixin;

import com.selradex.immersivesmithing.compat.epicknights.NativeProjectile;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = {
        "com.TBK.medieval_boomsticks.server.entity.ThrownJavelin",
        "com.TBK.medieval_boomsticks.server.entity.ThrowableWeapon"
}, remap = false)
public abstract class BoomsticksThrownStackMixin implements NativeProjectile.ThrownStack {

    // Mixin generates this getter's body, so each target must have an ItemStack field named
    // javelinItem.
    @Override
    @Accessor("javelinItem")
    public abstract ItemStack immersive_smithing$thrownStack();
}
