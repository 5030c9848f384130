// Stand-in for Minecraft 1.20.1's SoundEvents: only the vanilla sounds this mod names.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11713_ = vanilla("block.anvil.place");
    public static final SoundEvent f_11780_ = vanilla("item.bucket.empty_lava");
    public static final SoundEvent f_11783_ = vanilla("item.bucket.fill_lava");
    public static final SoundEvent f_11942_ = vanilla("item.flintandsteel.use");
    public static final SoundEvent f_11781_ = vanilla("item.bucket.empty");
    public static final SoundEvent f_11917_ = vanilla("block.fire.extinguish");
    public static final SoundEvent f_12032_ = vanilla("block.lava.extinguish");

    /**
     * Nothing is registered here; the game adds each sound to its registry.
     */
    private static SoundEvent vanilla(String path) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
    }

    private SoundEvents() {
    }
}
