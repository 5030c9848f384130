/*
 * Loose hot workpiece item whose workpiece data is read from its own stack through WorkpieceCodec.
 * It cools through HeldWorkpieces.tick in two places: the per-tick inventory hook and the
 * item-entity update hook. When the data is readable, its label names the target item and its
 * tooltip uses the same readout as the tongs. When the stack counts as holding but the data can't
 * be read, a red warning line is shown instead.
 */
package com.selradex.immersivesmithing.item;

import com.selradex.immersivesmithing.workpiece.HeldWorkpieces;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Hot workpiece: the loose form of a workpiece. {@link HeldWorkpieces#tick} cools it both in an
 * inventory and while it lies on the ground as an item entity.
 */
public class HotWorkpieceItem extends Item {

    public HotWorkpieceItem(Item.Properties props) {
        super(props);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // Unreadable data also gives an empty Optional here, so such a stack falls back to the
        // base item's label.
        return WorkpieceCodec.getHeld(stack)
                .map(data -> (Component) Component.m_237110_(
                        "item.immersive_smithing.hot_workpiece.of", data.target().m_41786_()))
                .orElseGet(() -> super.m_7626_(stack));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Readable data is checked before isHolding, so the red unreadable line only appears when
        // a workpiece is present but can't be decoded.
        Optional<WorkpieceData> held = WorkpieceCodec.getHeld(stack);
        if (held.isPresent()) {
            SmithingTongsItem.appendWorkpiece(held.get(), tooltip);
        } else if (WorkpieceCodec.isHolding(stack)) {
            tooltip.add(Component.m_237115_("tooltip.immersive_smithing.workpiece.unreadable")
                    .m_130940_(ChatFormatting.RED));
        }
        // Added in every case, after any workpiece lines.
        tooltip.add(Component.m_237115_("tooltip.immersive_smithing.hot_workpiece")
                .m_130940_(ChatFormatting.GRAY));
    }

    /** Cools the workpiece every tick while it sits in an inventory. */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        HeldWorkpieces.tick(stack, level);
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // Returning false lets the item entity run its normal update after the cooling tick;
        // returning true would skip that update.
        HeldWorkpieces.tick(stack, entity.m_9236_());
        return false;
    }

    /** Always rendered with the enchantment glint. */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
