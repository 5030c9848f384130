/*
 * Sorts an item stack into a coarse equipment role. Horse armour and projectile weapons are caught
 * by instanceof checks first. Any other item is matched by walking its class and superclasses
 * against fully qualified class names, and the nearest match wins, so a subclass of a weapon class
 * counts as WEAPON. Classes that match nothing are OTHER.
 */
package com.selradex.immersivesmithing.compat.epicknights;

import net.minecraft.world.item.HorseArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;

public final class EpicEquipment {
    public enum Role {
        WEAPON,
        RANGED,
        SHIELD,
        HORSE_ARMOR,
        DECORATION,
        OTHER
    }

    /**
     * The role is computed once per item class and cached by ClassValue.
     */
    private static final ClassValue<Role> ROLES = new ClassValue<>() {
        @Override
        protected Role computeValue(Class<?> type) {
            for (Class<?> current = type; current != null; current = current.getSuperclass()) {
                switch (current.getName()) {
                    case "com.magistuarmory.item.MedievalWeaponItem":
                        return Role.WEAPON;
                    case "com.magistuarmory.item.MedievalShieldItem":
                        return Role.SHIELD;
                    case "com.magistuarmory.thirtyyearswar.item.GunItem",
                            "net.mcreator.epicfletchery.item.CranequinCrossbowItem",
                            "net.mcreator.epicfletchery.item.GoatfootCrossbowItem",
                            "net.mcreator.epicfletchery.item.LatchetCrossbowItem":
                        return Role.RANGED;
                    case "com.magistuarmory.item.ArmorDecorationItem",
                            "com.magistuarmory.item.armor.WearableArmorDecorationItem":
                        return Role.DECORATION;
                    case "net.minecraft.world.item.HorseArmorItem":
                        return Role.HORSE_ARMOR;
                    default:
                        break;
                }
            }
            return Role.OTHER;
        }
    };

    public static Role role(ItemStack stack) {
        // These instanceof checks run before the name walk, so they decide the role whatever the
        // item's class names would give.
        if (stack.m_41720_() instanceof HorseArmorItem) return Role.HORSE_ARMOR;
        if (stack.m_41720_() instanceof ProjectileWeaponItem) return Role.RANGED;
        return ROLES.get(stack.m_41720_().getClass());
    }

    private EpicEquipment() {
    }
}
