/*
 * Counts how many more of an item an inventory could take. Each empty slot in f_35974_ adds the
 * limit, which is the smaller of the item's m_41741_ and the inventory's m_6893_. Each matching
 * stackable stack adds only its space below that limit.
 */
package com.selradex.immersivesmithing.util;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Exact room calculations for partially full inventories. */
public final class InventoryRoom
{
    public static int room(Inventory inventory, ItemStack item)
    {
        if (item.m_41619_()) return 0;
        int limit = Math.min(item.m_41741_(), inventory.m_6893_());
        long room = 0L;
        for (ItemStack stack : inventory.f_35974_)
        {
            if (stack.m_41619_()) room += limit;
            else if (stack.m_41753_() && ItemStack.m_150942_(stack, item))
                room += Math.max(0, Math.min(stack.m_41741_(), limit) - stack.m_41613_());
        }
        // The sum is kept in a long and clamped to Integer.MAX_VALUE, so many slots times a large
        // limit cannot wrap negative.
        return (int) Math.min(Integer.MAX_VALUE, room);
    }

    private InventoryRoom() {}
}
