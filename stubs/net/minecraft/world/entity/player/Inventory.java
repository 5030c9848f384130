// Stand-in for Minecraft 1.20.1's player Inventory: 36 slots (0-8 the hotbar), 4 armor (36-39) and the offhand (40).
// Its tick calls each stack's Item.m_6883_ (inventoryTick).
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    private final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    /** tick: each stack's inventoryTick, with its index in its compartment and whether that is the selected slot */
    public void m_36068_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.m_41619_()) {
                    stack.m_41720_().m_6883_(stack, player.m_9236_(), player, i, f_35977_ == i);
                }
            }
        }
    }

    /** getSelectionSize */
    public static int m_36059_() {
        return 9;
    }

    /** isHotbarSlot */
    public static boolean m_36045_(int slot) {
        return slot >= 0 && slot < 9;
    }

    /** getSelected */
    public ItemStack m_36056_() {
        return m_36045_(f_35977_) ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /** getFreeSlot */
    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    /** findSlotMatchingItem */
    public int m_36030_(ItemStack stack) {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (!f_35974_.get(i).m_41619_() && ItemStack.m_150942_(stack, f_35974_.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** getSlotWithRemainingSpace: the selected slot, then the offhand, then the main slots */
    public int m_36050_(ItemStack stack) {
        if (hasRoomFor(m_8020_(f_35977_), stack)) {
            return f_35977_;
        }
        if (hasRoomFor(m_8020_(40), stack)) {
            return 40;
        }
        for (int i = 0; i < f_35974_.size(); i++) {
            if (hasRoomFor(f_35974_.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRoomFor(ItemStack into, ItemStack stack) {
        return !into.m_41619_() && ItemStack.m_150942_(into, stack) && into.m_41753_()
                && into.m_41613_() < Math.min(into.m_41741_(), m_6893_());
    }

    /** add: moves as much of the stack in as fits; true when all of it went in */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        while (!stack.m_41619_()) {
            int slot = m_36050_(stack);
            if (slot >= 0) {
                ItemStack into = m_8020_(slot);
                int move = Math.min(stack.m_41613_(), Math.min(into.m_41741_(), m_6893_()) - into.m_41613_());
                into.m_41769_(move);
                stack.m_41774_(move);
                continue;
            }
            int free = m_36062_();
            if (free < 0) {
                // Returns false even when part of the stack already went in. Vanilla's add returns
                // true once any item has moved, and for a creative player it empties a stack that
                // would not fit and returns true.
                return false;
            }
            int move = Math.min(stack.m_41613_(), stack.m_41741_());
            f_35974_.set(free, stack.m_255036_(move));
            stack.m_41774_(move);
        }
        return true;
    }

    private NonNullList<ItemStack> listFor(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size()) {
                return list;
            }
            slot[0] -= list.size();
        }
        return null;
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        int[] s = {slot};
        NonNullList<ItemStack> list = slot >= 0 ? listFor(s) : null;
        return list == null ? ItemStack.f_41583_ : list.get(s[0]);
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack s = m_8020_(slot);
        return s.m_41619_() || count <= 0 ? ItemStack.f_41583_ : s.m_41620_(count);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        int[] s = {slot};
        NonNullList<ItemStack> list = slot >= 0 ? listFor(s) : null;
        if (list != null) {
            list.set(s[0], stack);
        }
    }

    /**
     * Empty in this stub, while vanilla's setChanged raises the inventory's change counter.
     */
    @Override
    public void m_6596_() {
    }

    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, ItemStack.f_41583_);
            }
        }
    }
}
