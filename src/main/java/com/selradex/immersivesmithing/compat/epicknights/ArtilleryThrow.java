/*
 * Records, per thread, which living entity is using which stack, so that hand lookups and
 * projectiles made while the use is open see that stack. Callers open the use with begin and close
 * it with end. actualHand answers for the matching owner. snapshot writes the stack into a new
 * projectile's persistent data under STACK and hands it to ProjectileEfficacy, and stored reads it
 * back later.
 */
package com.selradex.immersivesmithing.compat.epicknights;

import com.selradex.immersivesmithing.quality.ProjectileEfficacy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class ArtilleryThrow {
    public static final String STACK = "immersive_smithing:artillery_thrown_stack";

    private record Use(LivingEntity owner, ItemStack stack) {
    }

    /**
     * Holds at most one use per thread, so a second begin replaces the first and a single end
     * clears it.
     */
    private static final ThreadLocal<Use> CURRENT = new ThreadLocal<>();

    public static void begin(LivingEntity owner, ItemStack stack) {
        CURRENT.set(new Use(owner, stack));
    }

    public static void end() {
        CURRENT.remove();
    }

    public static ItemStack actualHand(LivingEntity owner) {
        Use use = CURRENT.get();
        // Owners are matched by identity; any other entity falls back to its own m_21205_ stack.
        return use != null && use.owner() == owner ? use.stack() : owner.m_21205_();
    }

    public static void snapshot(Entity projectile) {
        Use use = CURRENT.get();
        // Does nothing when no use is open or when the projectile's level reports m_5776_.
        if (use == null || projectile.m_9236_().m_5776_()) return;
        projectile.getPersistentData().m_128365_(STACK, use.stack().m_255036_(1).m_41739_(new CompoundTag()));
        ProjectileEfficacy.epicSnapshot(projectile, use.stack());
    }

    public static ItemStack stored(Entity projectile) {
        return ItemStack.m_41712_(projectile.getPersistentData().m_128469_(STACK));
    }

    private ArtilleryThrow() {
    }
}
