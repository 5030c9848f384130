/*
 * Tongs item for all tiers that carries at most one workpiece, stored on the tongs' own stack
 * through WorkpieceCodec. Using empty tongs scans the player's inventory for the first hot
 * workpiece stack with readable data. On the server it then copies that data onto the tongs,
 * removes one item from the source stack and plays a grab sound. The held workpiece keeps cooling
 * through HeldWorkpieces.tick, both in an inventory and on the ground, and its tooltip uses the
 * same readout as the loose item.
 */
package com.selradex.immersivesmithing.item;

import com.selradex.immersivesmithing.client.TongsClientExtensions;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.registry.ModSounds;
import com.selradex.immersivesmithing.workpiece.HeldWorkpieces;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

/**
 * Shared tongs class for all tiers. Client rendering is provided by {@code TongsClientExtensions};
 * the animation controller comes from {@link SmithingToolItem}, shared with the hammer.
 */
public class SmithingTongsItem extends SmithingToolItem {

    public SmithingTongsItem(SmithingTier tier, Item.Properties props) {
        super(tier, props);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(TongsClientExtensions.INSTANCE);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // isHolding is used rather than getHeld, so tongs holding unreadable data also count as
        // full and are never overwritten by a pickup.
        if (WorkpieceCodec.isHolding(held)) {
            return InteractionResultHolder.m_19098_(held); // already full
        }
        // Scan inventory for a hot workpiece to pick up
        Inventory inv = player.m_150109_();
        // Slots are checked in index order and the first hot workpiece stack with readable data
        // wins; stacks whose data can't be read are skipped.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_150930_(ModItems.HOT_WORKPIECE.get())) continue;
            Optional<WorkpieceData> data = WorkpieceCodec.getHeld(stack);
            if (data.isEmpty()) continue;

            // The client only reports success, while the server alone changes both stacks and
            // plays the sound, so the pickup happens once.
            if (!level.f_46443_) {
                WorkpieceCodec.setHeld(held, data.get());
                stack.m_41774_(1);
                // With a null player, the sound is sent to every nearby listener, including the
                // user.
                level.m_5594_(null, player.m_20183_(), ModSounds.TONGS_GRAB.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
            }
            // The second argument is the client-side flag, so both sides return success for the
            // same pickup.
            return InteractionResultHolder.m_19092_(held, level.f_46443_);
        }
        // No readable hot workpiece in the inventory, so the use passes with the tongs unchanged.
        return InteractionResultHolder.m_19098_(held);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // There are three tooltip cases: readable workpiece, holding but unreadable, or empty
        // jaws.
        Optional<WorkpieceData> data = WorkpieceCodec.getHeld(stack);
        if (data.isPresent()) {
            appendWorkpiece(data.get(), tooltip);
        } else if (WorkpieceCodec.isHolding(stack)) {
            tooltip.add(Component.m_237115_("tooltip.immersive_smithing.workpiece.unreadable")
                    .m_130940_(ChatFormatting.RED));
        } else {
            tooltip.add(Component.m_237115_("tooltip.immersive_smithing.tongs.empty")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /** Workpiece tooltip readout, shared with {@link HotWorkpieceItem}. */
    public static void appendWorkpiece(WorkpieceData data, List<Component> tooltip) {
        // A single readout, used by both this item and HotWorkpieceItem, so the two tooltips stay
        // identical.
        HeldWorkpieces.appendTooltip(data, tooltip);
    }

    /** Cools the held workpiece every tick while the tongs sit in an inventory. */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        HeldWorkpieces.tick(stack, level);
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // Returning false lets the item entity continue its normal update after cooling the held
        // workpiece.
        HeldWorkpieces.tick(stack, entity.m_9236_());
        return false;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // The re-equip animation restarts only on a slot change or a different item type. Changes
        // confined to the stack's data, such as picking up or cooling a workpiece, don't replay
        // it.
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }
}
