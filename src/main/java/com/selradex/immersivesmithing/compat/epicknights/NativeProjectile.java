package com.selradex.immersivesmithing.compat.epicknights;

import net.minecraft.world.item.ItemStack;

/**
 * Capabilities exposed by projectiles that other mods create natively.
 */
public interface NativeProjectile {
    interface ThrownStack {
        ItemStack immersive_smithing$thrownStack();
    }
    /**
     * Marker with no members.
     */
    interface DirectDamage {}
}
