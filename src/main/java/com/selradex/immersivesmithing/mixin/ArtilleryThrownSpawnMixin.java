/*
 * Gives ArtilleryThrow.snapshot each javelin or throwing-cross projectile right before it is added
 * to the world. This covers both the entity classes' shoot methods and the throw procedures'
 * execute, and the add itself is then performed unchanged.
 */
package com.selradex.immersivesmithing.mixin;

import com.selradex.immersivesmithing.compat.epicknights.ArtilleryThrow;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = {
        "net.mcreator.artilleryaddon.entity.JavelinProectileEntity",
        "net.mcreator.artilleryaddon.entity.ThrowingCrossProEntity",
        "net.mcreator.artilleryaddon.procedures.JavelinPlayerFinishesUsingItemProcedure",
        "net.mcreator.artilleryaddon.procedures.ThrowingCrossPlayerFinshesUseingProcedure"
}, remap = false)
public abstract class ArtilleryThrownSpawnMixin {

    // shoot* matches every method in the targets whose name begins with shoot, so all such
    // overloads are covered.
    @Redirect(method = {"shoot*", "execute"},
            at = @At(value = "INVOKE", remap = true,
                    target = "Lnet/minecraft/world/level/Level;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"))
    private static boolean immersive_smithing$saveWeapon(Level world, Entity projectile) {
        ArtilleryThrow.snapshot(projectile);
        // The add's boolean result is returned as is, so callers behave as they did before.
        return world.m_7967_(projectile);
    }
}
