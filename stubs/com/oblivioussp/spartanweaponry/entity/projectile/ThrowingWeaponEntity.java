// Stand-in for Spartan Weaponry's ThrowingWeaponEntity: a thrown weapon that remembers its stack.
package com.oblivioussp.spartanweaponry.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrowingWeaponEntity extends Entity {
    private ItemStack weapon = ItemStack.f_41583_;

    public ThrowingWeaponEntity(Level level, ItemStack weapon) {
        super(level, 0.5F, 0.5F);
        this.weapon = weapon.m_41777_();
    }

    /** The stack this projectile was thrown from. */
    public ItemStack getWeaponItem() {
        return weapon.m_41777_();
    }
}
