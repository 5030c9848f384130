/*
 * Enum of the four tool tiers, each holding a durability, an enchantability and a repair
 * ingredient made on demand; its lowercase constant name is its serialized string.
 */
package com.selradex.immersivesmithing.item;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * The four tool tiers. The switches over this enum have no default, so the set is fixed:
 * a tier changes durability, enchantability, repair material and blow recovery, never quality.
 */
public enum SmithingTier implements StringRepresentable {
    /**
     * Arguments are durability, enchantability, then the repair-ingredient supplier; the item is
     * read only inside the lambda.
     */
    STONE(131, 5, () -> Ingredient.m_43929_(Items.f_42594_)),
    IRON(250, 14, () -> Ingredient.m_43929_(Items.f_42416_)),
    DIAMOND(1561, 10, () -> Ingredient.m_43929_(Items.f_42415_)),
    NETHERITE(2031, 15, () -> Ingredient.m_43929_(Items.f_42418_));

    private final int durability;
    private final int enchantability;
    /** Built on first use, so the item registry is filled before the ingredient reads it. */
    private final Supplier<Ingredient> repair;

    SmithingTier(int durability, int enchantability, Supplier<Ingredient> repair) {
        this.durability = durability;
        this.enchantability = enchantability;
        this.repair = repair;
    }

    public int durability() {
        return durability;
    }

    public int enchantability() {
        return enchantability;
    }

    /**
     * Runs the tier's supplier, so the ingredient is made only when asked for rather than when the
     * enum is loaded.
     */
    public Ingredient repairIngredient() {
        return repair.get();
    }

    @Override
    public String m_7912_() {
        // Locale.ROOT keeps the lowercasing independent of the default locale, so IRON always
        // gives "iron" and NETHERITE gives "netherite".
        return name().toLowerCase(Locale.ROOT);
    }
}
