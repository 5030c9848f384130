/*
 * Keeps a held workpiece's heat moving toward cold, and turns its state into tooltip lines. tick
 * runs with the stack that holds the piece: it reads the WorkpieceData through WorkpieceCodec,
 * cools a copy of its ProcessState and writes the result back with setHeld. appendTooltip only
 * reads the data and adds lines in a fixed order.
 */
package com.selradex.immersivesmithing.workpiece;

import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.ThermalProfile;
import com.selradex.immersivesmithing.work.ThermalRules;
import com.selradex.immersivesmithing.work.WorkStage;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Heat cooling and description for a held workpiece.
 */
public final class HeldWorkpieces {

    /**
     * The same value is passed to ThermalRules.cool, so changing it changes both how often cooling
     * runs and how much each pass cools.
     */
    public static final int INTERVAL = 10;

    /** Cools the held workpiece on the server every {@link #INTERVAL} ticks. */
    public static void tick(ItemStack holder, Level level) {
        // Cooling runs only when m_46467_() is a multiple of INTERVAL (20 or 30 pass, 25 does not)
        // and never while f_46443_ is set.
        if (level.f_46443_ || (level.m_46467_() % INTERVAL != 0L) || !WorkpieceCodec.isHolding(holder)) {
            return;
        }
        WorkpieceData piece = WorkpieceCodec.getHeld(holder).orElse(null);
        if (piece == null) {
            return;
        }
        boolean upgrade = WorkpieceCodec.needsUpgrade(holder);
        ProcessState process = piece.process();
        boolean warm = false;
        // warm turns true if any heat entry is above zero; an empty heat array leaves it false.
        for (int heat : process.heat) {
            warm |= heat > 0;
        }
        // When only upgrade is true, the stack is still rewritten below, with cooling applied to
        // heat that is already zero.
        if (!warm && !upgrade) {
            return;
        }
        // Changes go to process.copy() and reach the stack only through setHeld, with a new
        // WorkpieceData from withProcess.
        ProcessState next = process.copy();
        next.heatTick = ProcessState.ITEM_HELD;
        next.heat = ThermalRules.cool(next.heat, INTERVAL, next.thermal, 1.0D);
        WorkpieceCodec.setHeld(holder, piece.withProcess(next));
    }

    public static void appendTooltip(WorkpieceData data, List<Component> tooltip) {
        tooltip.add(Component.m_237110_("tooltip.immersive_smithing.workpiece.holding",
                data.target().m_41786_()).m_130940_(ChatFormatting.GOLD));
        ProcessState process = data.process();
        tooltip.add(Component.m_237115_("stage.immersive_smithing." + process.stage.key()).m_130940_(ChatFormatting.GRAY));

        if (process.stage.shapeable() || process.stage == WorkStage.QUENCHING) {
            ThermalProfile.HeatBand band =
                    process.thermal.band(ThermalRules.coolest(process.heat));
            tooltip.add(Component.m_237110_("tooltip.immersive_smithing.workpiece.heat",
                    Component.m_237115_("heat.immersive_smithing." + band.key()))
                    .m_130940_(ChatFormatting.GRAY));
        }
        if (process.stage.shapeable() && !process.allComplete()) {
            // Integer division shows progress in tenths, so 457 shows as 45.
            tooltip.add(Component.m_237110_("tooltip.immersive_smithing.workpiece.progress",
                    process.progress() / 10).m_130940_(ChatFormatting.GRAY));
        }
        if (process.needsFitting()) {
            tooltip.add(Component.m_237110_("tooltip.immersive_smithing.workpiece.components",
                    process.socketsLeft()).m_130940_(ChatFormatting.GRAY));
        }
        if (data.faulty() || process.burnt) {
            tooltip.add(Component.m_237115_("tooltip.immersive_smithing.workpiece.faulty")
                    .m_130940_(ChatFormatting.DARK_RED));
        }
        if (process.has(ProcessState.MIGRATED)) {
            tooltip.add(Component.m_237115_("tooltip.immersive_smithing.workpiece.legacy")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    private HeldWorkpieces() {
    }
}
