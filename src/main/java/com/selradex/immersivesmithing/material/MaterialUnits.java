/*
 * Turns a unit count into a translated phrase of ingots and nuggets, with 9 units to an ingot,
 * picking singular or plural keys under units.immersive_smithing and joining the two parts with
 * the "and" key.
 */
package com.selradex.immersivesmithing.material;

import net.minecraft.network.chat.Component;

/**
 * Metal amounts in words. Nine units make an ingot and one unit a nugget, so 20 units read
 * "2 ingots and 2 nuggets".
 */
public final class MaterialUnits {

    public static final int INGOT = 9;

    public static Component describe(int units) {
        // Negative amounts read as none.
        final int total = Math.max(0, units);
        final int ingots = total / INGOT;
        final int nuggets = total % INGOT;
        // 0 units falls here and reads as "0 nuggets" under the plural key; 5 reads as "5
        // nuggets".
        if (ingots == 0) {
            return part(nuggets, "nugget");
        }
        if (nuggets == 0) {
            return part(ingots, "ingot");
        }
        return Component.m_237110_("units.immersive_smithing.and", part(ingots, "ingot"), part(nuggets, "nugget"));
    }

    private static Component part(int count, String piece) {
        // A count of 1 picks the singular key (units.immersive_smithing.ingot); any other count, 0
        // included, picks the plural. The count itself goes in as the argument.
        return Component.m_237110_("units.immersive_smithing." + piece + (count == 1 ? "" : "s"), count);
    }

    private MaterialUnits() {
    }
}
