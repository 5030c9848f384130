// Stand-in for Minecraft 1.20.1's EnchantmentHelper: reads and writes a stack's "Enchantments" tag
// ([{id: "ns:name", lvl: n}]), naming each enchantment by its id in the enchantment registry.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            // Enchanted books are read from this tag as well; Minecraft reads their
            // StoredEnchantments list instead and clamps each lvl to 0–255, which this stub does
            // not.
            ListTag list = tag.m_128437_("Enchantments", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag e = list.m_128728_(i);
                ResourceLocation id = ResourceLocation.m_135820_(e.m_128461_("id"));
                Enchantment enchantment = id == null ? null : BuiltInRegistries.ENCHANTMENT.m_7745_(id);
                if (enchantment != null) {
                    map.put(enchantment, e.m_128451_("lvl"));
                }
            }
        }
        return map;
    }

    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        enchantments.forEach((enchantment, level) -> {
            CompoundTag e = new CompoundTag();
            e.m_128359_("id", idOf(enchantment).toString());
            e.m_128376_("lvl", (short) (int) level);
            list.add(e);
        });
        if (list.isEmpty()) {
            if (stack.m_41783_() != null) stack.m_41783_().m_128473_("Enchantments");
        } else {
            // Minecraft writes an enchanted book's entries to StoredEnchantments rather than here.
            stack.m_41784_().m_128365_("Enchantments", list);
        }
    }

    /** The enchantment's registry id; one never registered gets a generated id so it reads back. */
    private static synchronized ResourceLocation idOf(Enchantment enchantment) {
        ResourceLocation id = BuiltInRegistries.ENCHANTMENT.m_7981_(enchantment);
        if (id == null) {
            id = new ResourceLocation("stand_in", "enchantment_" + BuiltInRegistries.ENCHANTMENT.m_6566_().size());
            Registry.m_122965_(BuiltInRegistries.ENCHANTMENT, id, enchantment);
        }
        return id;
    }

    private EnchantmentHelper() {
    }
}
