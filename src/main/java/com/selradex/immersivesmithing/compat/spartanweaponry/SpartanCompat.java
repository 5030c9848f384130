package com.selradex.immersivesmithing.compat.spartanweaponry;

import com.oblivioussp.spartanweaponry.entity.projectile.ThrowingWeaponEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Soft-compat bridge for Spartan Weaponry. All Spartan references live in this one import site.
 *
 * <p>The target is {@code ThrowingWeaponEntity}, so only Spartan's thrown weapons are matched.
 */
public final class SpartanCompat {

    public static final String MOD_ID = "spartanweaponry";

    private SpartanCompat() {}

    /** The stack a thrown Spartan projectile was built from, or empty for any other entity. */
    public static ItemStack thrownWeapon(Entity entity) {
        // instanceof is false for null, so a null entity also gets the empty stack, and only a
        // ThrowingWeaponEntity reaches getWeaponItem.
        return entity instanceof ThrowingWeaponEntity thrown ? thrown.getWeaponItem() : ItemStack.f_41583_;
    }
}
