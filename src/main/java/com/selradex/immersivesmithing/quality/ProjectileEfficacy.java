/*
 * Works out the damage multiplier a launcher's quality gives to what it fires. efficacy maps a
 * weapon to its multiplier. epicSnapshot stores that value on an Epic Knights projectile as it is
 * launched. launchMultiplier later reads the projectile's multiplier from, in order, the snapshot,
 * a thrown stack, or a Spartan thrown weapon.
 */
package com.selradex.immersivesmithing.quality;

import com.selradex.immersivesmithing.compat.epicknights.NativeProjectile;
import com.selradex.immersivesmithing.compat.spartanweaponry.SpartanCompat;
import com.selradex.immersivesmithing.config.ServerConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * A launcher's efficacy, carried by what it shoots or throws.
 */
public final class ProjectileEfficacy {

    /** The efficacy snapshot in the projectile's persistent data. */
    private static final String KEY = "immersive_smithing:launch_efficacy";

    /** The weapon's efficacy multiplier; 1 for a weapon without quality. */
    public static double efficacy(ItemStack weapon) {
        // A weapon without quality data gives 1.0, which leaves damage unchanged.
        return QualityData.get(weapon).map(QualityCalculator::efficacyMultiplier).orElse(1.0);
    }

    /**
     * Records the firing weapon's efficacy on an Epic Knights family projectile as it enters the
     * world, when ranged efficacy is on.
     */
    public static void epicSnapshot(Entity projectile, ItemStack weapon) {
        // An empty weapon or the setting turned off writes nothing, so launchMultiplier falls back
        // to its other sources.
        if (weapon.m_41619_() || !ServerConfig.get(ServerConfig.EPIC_KNIGHTS_RANGED_EFFICACY)) {
            return;
        }
        // The value is fixed at launch; later changes to the weapon's quality do not reach a
        // projectile already in flight.
        projectile.getPersistentData().m_128347_(KEY, efficacy(weapon));
    }

    /**
     * What the projectile's damage is multiplied by: its snapshot, else the efficacy of the
     * weapon it is (a thrown stack, or a Spartan thrown weapon), else 1.
     */
    public static double launchMultiplier(Entity projectile) {
        final CompoundTag data = projectile.getPersistentData();
        // 99 = any numeric tag type
        if (data.m_128425_(KEY, 99)) {
            // A stored snapshot takes priority over every other source.
            return data.m_128459_(KEY);
        }
        if (projectile instanceof NativeProjectile.ThrownStack thrown) {
            // A thrown stack projectile carries its own weapon stack, so its efficacy is read from
            // that stack.
            return efficacy(thrown.immersive_smithing$thrownStack());
        }
        // SpartanCompat names Spartan classes, so it is reached only with Spartan loaded.
        if (ModList.get().isLoaded(SpartanCompat.MOD_ID)) {
            // Once Spartan is loaded, every projectile without a snapshot or thrown stack gets its
            // value here, so the return of 1.0 below is reached only when Spartan is absent.
            return efficacy(SpartanCompat.thrownWeapon(projectile));
        }
        return 1.0;
    }

    private ProjectileEfficacy() {
    }
}
