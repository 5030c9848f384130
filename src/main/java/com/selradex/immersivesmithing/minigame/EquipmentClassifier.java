/*
 * Decides whether a stack counts as equipment and which pattern id it maps to. classify asks the
 * registered API classifiers first, then tests the armour slot, shields and vanilla item classes
 * in a fixed order, and ends at generic_equipment. isCandidate first requires an item that stacks
 * to one, then accepts the same kinds of item, plus anything with attack damage of its own or
 * anything a registered classifier accepts. Both methods look only at the stack and the registered
 * classifiers, so client and server answer the same.
 */
package com.selradex.immersivesmithing.minigame;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.api.IEquipmentClassifier;
import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;

import org.jetbrains.annotations.Nullable;

/**
 * Sorts a stack into its equipment class, the pattern id process profiles are looked up by.
 * Uses only the item itself and registered classifiers, so it answers the same on the client.
 */
public final class EquipmentClassifier {
    private static final ResourceLocation GENERIC_EQUIPMENT = ImmersiveSmithing.id("generic_equipment");

    /** API classifiers first, then the vanilla kinds, then {@code generic_equipment}; never null. */
    public static ResourceLocation classify(ItemStack stack) {
        // The first classifier to return non-null wins, so classifiers are tried in registration
        // order and any of them can override every vanilla kind below.
        for (IEquipmentClassifier classifier : ImmersiveSmithingAPI.equipmentClassifiers()) {
            ResourceLocation type = classifier.classify(stack);
            if (type != null) return type;
        }
        Item item = stack.m_41720_();
        EquipmentSlot slot = armorSlot(stack);
        if (slot != null) {
            // Only ArmorItem slots reach this switch; FEET, and any other slot an armour item
            // reports, map to "boots".
            return ImmersiveSmithing.id(switch (slot) {
                case HEAD -> "helmet";
                case CHEST -> "chestplate";
                case LEGS -> "leggings";
                default -> "boots";
            });
        }
        // The order matters: swords, axes, pickaxes and shovels are all TieredItem, so they must
        // be tested before the generic_tool check; hoes, also TieredItem, end up as generic_tool.
        if (isShield(stack)) return ImmersiveSmithing.id("shield");
        if (item instanceof SwordItem) return ImmersiveSmithing.id("sword");
        if (item instanceof AxeItem) return ImmersiveSmithing.id("axe");
        if (item instanceof PickaxeItem) return ImmersiveSmithing.id("pickaxe");
        if (item instanceof ShovelItem) return ImmersiveSmithing.id("shovel");
        if (item instanceof TridentItem) return ImmersiveSmithing.id("spear");
        if (item instanceof ProjectileWeaponItem) return ImmersiveSmithing.id("ranged_weapon");
        if (item instanceof TieredItem || item instanceof ShearsItem) return ImmersiveSmithing.id("generic_tool");
        return GENERIC_EQUIPMENT;
    }

    /**
     * Single-item equipment: armour, shields, tools, ranged weapons, anything with its own attack
     * damage, or what a registered classifier recognizes.
     */
    public static boolean isCandidate(ItemStack stack) {
        // Items that stack past one, such as arrows, are never candidates, whatever else they are.
        if (stack.m_41619_() || stack.m_41741_() != 1) return false;
        Item item = stack.m_41720_();
        // An item that passes only on its own attack damage, with no API classifier matching, is
        // still classified as generic_equipment.
        if (armorSlot(stack) != null || isShield(stack) || hasOwnAttackDamage(stack)
                || item instanceof TieredItem || item instanceof ShearsItem || item instanceof ProjectileWeaponItem) {
            return true;
        }
        // These are the same classifiers, in the same order, that classify consults, so a stack
        // accepted only here gets that classifier's id from classify.
        return ImmersiveSmithingAPI.equipmentClassifiers().stream().anyMatch(c -> c.classify(stack) != null);
    }

    /** HEAD, CHEST, LEGS or FEET for armour; null for anything else. */
    @Nullable
    public static EquipmentSlot armorSlot(ItemStack stack) {
        return stack.m_41720_() instanceof ArmorItem armor ? armor.m_40402_() : null;
    }

    public static boolean isShield(ItemStack stack) {
        return stack.m_41720_() instanceof ShieldItem;
    }

    /** Whether the item's main-hand modifiers include attack damage. */
    public static boolean hasOwnAttackDamage(ItemStack stack) {
        return !stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_).isEmpty();
    }

    private EquipmentClassifier() {
    }
}
