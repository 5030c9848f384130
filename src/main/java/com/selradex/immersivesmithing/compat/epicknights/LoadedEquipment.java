/*
 * Reads a ranged weapon's NBT to tell whether it is still charged or loaded, choosing the tags by
 * the item's namespace and, for the artillery mod, by its path. Stacks without a tag and all other
 * namespaces report no payload.
 */
package com.selradex.immersivesmithing.compat.epicknights;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** Detects whether a loaded ranged weapon still holds a charge or payload. */
public final class LoadedEquipment {
    public static boolean hasPayload(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;
        return switch (BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135827_()) {
            case "thirtyyearswar" -> tag.m_128471_("Charged");
            case "medieval_boomsticks" -> tag.m_128471_("Charged") || tag.m_128471_("recharge")
                || !tag.m_128437_("ChargedProjectiles", 10).isEmpty();
            case "fletchery" -> tag.m_128459_("loaded") > 0;
            case "artillery_addon" -> artilleryPayload(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135815_(), tag);
            default -> false;
        };
    }

    /**
     * Named dual, repeating and lance weapons have their own checks; others are loaded by the flag
     * or any powder, otherwise by a positive stage differing from the id's cleared stage. Unknown
     * ids get -1, so any positive stage counts: an arquebus at stage 3 reports false, at stage 2
     * true.
     */
    private static boolean artilleryPayload(String id, CompoundTag t) {
        if (id.equals("dual_wheellock_pistol") || id.equals("dual_wheellock_carbine"))
            return t.m_128459_("barrel_one") > 0 || t.m_128459_("barrel_two") > 0;
        if (id.equals("chu_ko_nu")) return t.m_128459_("ammo") > 0;
        if (id.equals("fire_lance")) return t.m_128459_("ammo") > 0 || t.m_128459_("powder") > 0 || t.m_128459_("stage") > 0;
        if (t.m_128471_("loaded")) return true;
        if (t.m_128459_("powder") > 0) return true;
        int cleared = switch (id) {
            case "wheellock_hunting_rifle", "wheellock_breechloading_rifle" -> 4;
            case "wheellock_musket", "wheellock_pistol", "wheellock_wallgun" -> 4;
            case "matchlock_carbine" -> 4;
            case "arquebus", "hand_cannon", "harquebus", "matchlock_pistol", "matchlock_musket", "tiller_gun",
                "markmengonne", "taccola_handgonne", "mini_pistola", "toradar_rifle",
                "hackbut", "bronze_handgonne", "noble_handgonne", "handgonne",
                "wheellock_hand_mortar" -> 3;
            default -> -1;
        };
        double stage = t.m_128459_("stage");
        return stage > 0 && stage != cleared;
    }
    private LoadedEquipment() {}
}
