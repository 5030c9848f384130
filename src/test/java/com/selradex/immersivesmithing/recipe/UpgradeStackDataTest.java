/*
 * Tests UpgradeStackData.transfer, which copies a base item's name, enchantments, scaled wear and
 * mod data onto an upgrade result. Values already set on the target are kept, enchantments are
 * merged, and a base with no tag changes nothing.
 */
package com.selradex.immersivesmithing.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.junit.jupiter.api.Test;

class UpgradeStackDataTest {

    /**
     * Two test items with max durabilities of 100 and 250, so wear scales by 2.5.
     */
    private static final Item IRON_SWORD = Registry.m_122965_(BuiltInRegistries.f_257033_,
            new ResourceLocation("test", "upgrade_iron"), new Item(new Item.Properties().m_41503_(100)));
    private static final Item STEEL_SWORD = Registry.m_122965_(BuiltInRegistries.f_257033_,
            new ResourceLocation("test", "upgrade_steel"), new Item(new Item.Properties().m_41503_(250)));
    private static final Enchantment SHARP = new Enchantment();
    private static final Enchantment MENDING = new Enchantment();
    private static final Enchantment LOOTING = new Enchantment();

    /**
     * Writes the name straight into the display tag, which is where the assertions read it back
     * from.
     */
    private static ItemStack named(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        CompoundTag display = new CompoundTag();
        display.m_128359_("Name", name);
        stack.m_41784_().m_128365_("display", display);
        return stack;
    }

    @Test
    void transferKeepsNameEnchantmentsAndScaledWear() {
        ItemStack base = named(IRON_SWORD, "Old Faithful");
        EnchantmentHelper.m_44865_(Map.of(SHARP, 3, MENDING, 1), base);
        base.m_41721_(7);
        // A value under the mod's own tag, which must arrive unchanged on the target.
        base.m_41698_("immersive_smithing").m_128347_("DurabilityCarry", 0.25);
        ItemStack target = new ItemStack(STEEL_SWORD);
        // The target already has a lower level of one shared enchantment and one enchantment of
        // its own; after the merge it has level 3 of the shared one and keeps its own.
        EnchantmentHelper.m_44865_(Map.of(SHARP, 2, LOOTING, 4), target);

        UpgradeStackData.transfer(base, target);

        assertEquals("Old Faithful", target.m_41737_("display").m_128461_("Name"));
        assertEquals(Map.of(SHARP, 3, MENDING, 1, LOOTING, 4), EnchantmentHelper.m_44831_(target));
        // 7 of 100 onto 250 is 17.5, rounded up
        assertEquals(18, target.m_41773_());
        assertEquals(0.25, target.m_41737_("immersive_smithing").m_128459_("DurabilityCarry"));
    }

    /**
     * The target's own name and damage of 200 survive the transfer; the base's 50 is not scaled
     * over them.
     */
    @Test
    void targetValuesWin() {
        ItemStack base = named(IRON_SWORD, "Old Faithful");
        base.m_41721_(50);
        ItemStack target = named(STEEL_SWORD, "New Blade");
        target.m_41721_(200);
        UpgradeStackData.transfer(base, target);
        assertEquals("New Blade", target.m_41737_("display").m_128461_("Name"));
        assertEquals(200, target.m_41773_());

        // a base without a tag contributes nothing, not even wear
        ItemStack worn = new ItemStack(IRON_SWORD);
        ItemStack fresh = new ItemStack(STEEL_SWORD);
        UpgradeStackData.transfer(worn, fresh);
        // The target still has no tag at all, so not even a zero damage value was written.
        assertNull(fresh.m_41783_());
    }
}
