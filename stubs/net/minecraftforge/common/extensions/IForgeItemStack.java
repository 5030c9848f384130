// Stand-in for Forge 47's IForgeItemStack: the Forge extensions of ItemStack this mod calls (ItemStack implements
// it). Each asks the stack's item (IForgeItem).
package net.minecraftforge.common.extensions;

import net.minecraft.world.item.ItemStack;

public interface IForgeItemStack {
    private ItemStack self() {
        return (ItemStack) this;
    }

    default ItemStack getCraftingRemainingItem() {
        return self().m_41720_().getCraftingRemainingItem(self());
    }

    default boolean hasCraftingRemainingItem() {
        return self().m_41720_().hasCraftingRemainingItem(self());
    }
}
