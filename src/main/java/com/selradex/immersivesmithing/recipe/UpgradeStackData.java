/*
 * Copies state from a base item stack onto an upgrade result, filling in selected top-level tags
 * and fields of the display and BlockEntityTag compounds only where the result lacks them.
 * Enchantments from both stacks are combined keeping the higher level, wear is rescaled to the
 * result's range, and a valid DurabilityCarry value is carried over. transferWear is also public
 * and can be called on its own.
 */
package com.selradex.immersivesmithing.recipe;

import java.util.HashMap;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Carries item state onto the upgraded stack:
 * enchantments (max level), anvil repair cost, trim, hide flags, banner
 * patterns, custom model data, unbreakable, display name/lore/dye colour,
 * armour decoration, durability carry, and proportional wear.
 */
public final class UpgradeStackData {

    public static void transfer(final ItemStack base, final ItemStack target) {
        final CompoundTag source = base.m_41783_();
        // A base with no tag returns here, so the enchantment, wear and DurabilityCarry steps
        // below are skipped too.
        if (source == null) {
            return;
        }
        final CompoundTag own = target.m_41784_();

        for (final String key : List.of(
                "RepairCost", "Trim", "HideFlags", "CustomModelData",
                "Unbreakable", "ArmorDecoration")) {
            // Values already on the target win; the base only fills gaps.
            if (source.m_128441_(key) && !own.m_128441_(key)) {
                own.m_128365_(key, source.m_128423_(key).m_6426_());
            }
        }

        mergeFields(source, own, "display", List.of("Name", "Lore", "color"));
        mergeFields(source, own, "BlockEntityTag", List.of("Patterns", "Base"));

        final HashMap<Enchantment, Integer> enchantments =
                new HashMap<>(EnchantmentHelper.m_44831_(base));
        // Union of both stacks with the higher level kept per enchantment: base Sharpness 3 and
        // target Sharpness 1 plus Unbreaking 2 give Sharpness 3 and Unbreaking 2.
        EnchantmentHelper.m_44831_(target).forEach(
                (enchantment, level) -> enchantments.merge(enchantment, level, Math::max));
        // The target is left untouched when neither stack has enchantments.
        if (!enchantments.isEmpty()) {
            EnchantmentHelper.m_44865_(enchantments, target);
        }

        transferWear(base, target);

        final CompoundTag quality = base.m_41737_("immersive_smithing");
        // 99 = any numeric tag type
        if (quality != null && quality.m_128425_("DurabilityCarry", 99)) {
            final double carry = quality.m_128459_("DurabilityCarry");
            // NaN, infinities, negatives and values of 1 or more are dropped rather than written.
            if (Double.isFinite(carry) && carry >= 0 && carry < 1) {
                target.m_41698_("immersive_smithing").m_128347_("DurabilityCarry", carry);
            }
        }
    }

    private static void mergeFields(final CompoundTag source, final CompoundTag target,
                                    final String compound, final List<String> keys) {
        // 10 = compound tag type
        if (!source.m_128425_(compound, 10)) {
            return;
        }
        final CompoundTag from = source.m_128469_(compound);
        // Works on a separate compound built from the target's and writes it back only when
        // non-empty, so an absent compound is not created empty on the target.
        final CompoundTag into = target.m_128469_(compound).m_6426_();
        for (final String key : keys) {
            if (from.m_128441_(key) && !into.m_128441_(key)) {
                into.m_128365_(key, from.m_128423_(key).m_6426_());
            }
        }
        if (!into.m_128456_()) {
            target.m_128365_(compound, into);
        }
    }

    public static void transferWear(final ItemStack source, final ItemStack target) {
        // Both stacks must pass this check, otherwise the target's wear is left as it is.
        if (!source.m_41763_() || !target.m_41763_()) {
            return;
        }
        long damage = Math.max(0, source.m_41773_());
        if (source.m_41776_() != target.m_41776_()) {
            // Rescales damage from the source's m_41776_ value to the target's, rounding up, in
            // long so the product cannot overflow int: damage 100 from 250 to 500 gives
            // (50000+249)/250 = 200; damage 1 from 3 to 2 gives (2+2)/3 = 1.
            damage = (damage * target.m_41776_() + source.m_41776_() - 1L) / source.m_41776_();
        }
        // Clamped to the target's m_41776_ value and never lowers damage the target already has.
        target.m_41721_(Math.max(target.m_41773_(), (int) Math.min(target.m_41776_(), damage)));
    }

    private UpgradeStackData() {
    }
}
