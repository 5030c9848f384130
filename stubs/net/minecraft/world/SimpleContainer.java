// Stand-in for Minecraft 1.20.1's SimpleContainer: only the members this mod calls.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    public final NonNullList<ItemStack> f_19147_;

    public SimpleContainer(int size) {
        this.size = size;
        this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return size;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < size ? f_19147_.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || count <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack out = s.m_41620_(count);
        m_6596_();
        return out;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // There is no clamp here, while Minecraft cuts a stack above the container's max size down
        // to it.
        f_19147_.set(slot, stack);
        m_6596_();
    }

    @Override
    public void m_6596_() {
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < size; i++) {
            f_19147_.set(i, ItemStack.f_41583_);
        }
        m_6596_();
    }

}
