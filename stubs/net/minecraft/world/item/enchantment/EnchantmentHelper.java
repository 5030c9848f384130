// Stand-in for Minecraft 1.20.1's EnchantmentHelper: reads and writes a stack's "Enchantments" tag,
// naming each enchantment by its index in a plain in-process table.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    /** Every enchantment seen so far, so an index in the tag names it again. */
    private static final List<Enchantment> KNOWN = new CopyOnWriteArrayList<>();

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            ListTag list = tag.m_128437_("Enchantments", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag e = list.m_128728_(i);
                int index = e.m_128451_("id");
                if (index >= 0 && index < KNOWN.size()) {
                    map.put(KNOWN.get(index), e.m_128451_("lvl"));
                }
            }
        }
        return map;
    }

    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        enchantments.forEach((enchantment, level) -> {
            if (!KNOWN.contains(enchantment)) {
                KNOWN.add(enchantment);
            }
            CompoundTag e = new CompoundTag();
            e.m_128405_("id", KNOWN.indexOf(enchantment));
            e.m_128405_("lvl", level);
            list.add(e);
        });
        if (list.isEmpty()) {
            if (stack.m_41783_() != null) stack.m_41783_().m_128473_("Enchantments");
        } else {
            stack.m_41784_().m_128365_("Enchantments", list);
        }
    }

    private EnchantmentHelper() {
    }
}
