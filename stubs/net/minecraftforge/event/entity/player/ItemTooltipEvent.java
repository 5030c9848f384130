// Stand-in for Forge 47's ItemTooltipEvent: an item's tooltip lines, which listeners may change.
package net.minecraftforge.event.entity.player;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ItemTooltipEvent extends PlayerEvent {
    private final ItemStack itemStack;
    private final List<Component> toolTip;

    public ItemTooltipEvent(ItemStack itemStack, @Nullable Player player, List<Component> list, TooltipFlag flags) {
        super(player);
        this.itemStack = itemStack;
        // The tooltip flag is dropped, while Forge's event keeps it for getFlags.
        this.toolTip = list;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public List<Component> getToolTip() {
        return toolTip;
    }

    /** The player looking at the tooltip, or null (e.g. while search trees are built). */
    @Override
    @Nullable
    public Player getEntity() {
        return super.getEntity();
    }
}
