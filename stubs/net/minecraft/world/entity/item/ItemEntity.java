// Stand-in for Minecraft 1.20.1's ItemEntity: an item stack lying in the level. Its tick first runs the item's Forge
// onEntityItemUpdate, which skips the rest of the tick when it returns true.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, 0.25F, 0.25F);
        this.item = item;
        m_6034_(x, y, z);
    }

    @Override
    public void m_8119_() {
        if (!item.m_41619_() && item.m_41720_().onEntityItemUpdate(item, this)) {
            return;
        }
        // Unlike vanilla, the item here gets no motion, merging, pickup delay or despawn age.
        super.m_8119_();
        if (item.m_41619_()) {
            m_146870_();
        }
    }
}
