/*
 * Holds one parked forge process in memory and converts it both ways: draw() rebuilds a live
 * WorkpieceData in the forge from the parked fields, and save/load round-trip the job through a
 * CompoundTag. The full flag decides whether the escrow list is written and read; without it a
 * loaded job has an empty escrow. load validates required keys and stacks, returns null on any
 * rejection or runtime error, and clamps numeric fields into fixed ranges so later code can rely
 * on them.
 */
package com.selradex.immersivesmithing.work;

import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * One parked process: its recipe, escrow, socket contents, profiles and the
 * thermal tray state it was parked with.
 */
public final class ForgeJob {

    /**
     * Both UUIDs are required: load returns null when either key is absent.
     */
    public UUID id;
    public UUID owner;
    public long lastTouch;

    public ResourceLocation recipeId;
    public ResourceLocation family;
    public ResourceLocation anvilPattern;
    /**
     * Both counts are clamped to be non-negative on load.
     */
    public int units;
    public int recoverable;

    public ItemStack target;
    public List<ItemStack> escrow;
    public List<ProcessState.Socket> sockets;
    public ProcessProfile profile;
    public ThermalProfile thermal;
    /**
     * Kept within 500 to 2000 by load.
     */
    public int workScale;

    /** Absolute heat per tray position. */
    public int[] heat = {
            ThermalRules.FRESH_BILLET,
            ThermalRules.FRESH_BILLET,
            ThermalRules.FRESH_BILLET,
    };
    /** Current tray position. */
    public int position = 1;
    /** The forge pass's own progress while parked. */
    public int scale;
    public int burnTicks;
    public boolean burnt;
    /**
     * Held only in memory: save does not write it and load leaves it false.
     */
    public boolean warned;

    public int mean() {
        return ThermalRules.mean(heat);
    }

    /**
     * The coolest tray position decides the result. For example, heat {900, 700, 800} with a
     * workable minimum of 750 gives 700 < 750, so false.
     */
    public boolean drawable() {
        return ThermalRules.coolest(heat) >= thermal.workableMin();
    }

    /**
     * Reconstitute the piece in the forge, carrying over the parked heat,
     * scale and burn state.
     */
    public WorkpieceData draw() {
        // Starts from a fresh state and then overwrites the parked parts; the heat array is cloned
        // so forge changes do not alter this job's array.
        var p = ProcessState.fresh(profile, thermal, workScale, sockets);
        p.heat = heat.clone();
        p.heatTick = ProcessState.ITEM_HELD;
        p.scale = scale;
        p.burnTicks = burnTicks;
        p.burnt = burnt;
        // Heat preparation is recomputed from the parked heat rather than stored.
        p.heatPrep = ThermalRules.heatPreparation(heat, thermal);
        return new WorkpieceData(
                target.m_41777_(), recipeId, family, units, -1, -1, false, anvilPattern, recoverable, p);
    }

    public CompoundTag save(boolean full) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128362_("Owner", owner);
        tag.m_128356_("LastTouch", lastTouch);
        tag.m_128359_("Recipe", recipeId.toString());
        tag.m_128359_("Family", family.toString());
        tag.m_128359_("Pattern", anvilPattern.toString());
        tag.m_128405_("Units", units);
        tag.m_128405_("Recoverable", recoverable);
        tag.m_128365_("Target", target.m_41739_(new CompoundTag()));
        // Escrow is written only in the full form, so a tag saved with full=false and loaded with
        // full=true yields an empty escrow.
        if (full) {
            var escrowList = new ListTag();
            for (ItemStack s : escrow) {
                escrowList.add(s.m_41739_(new CompoundTag()));
            }
            tag.m_128365_("Escrow", escrowList);
        }
        var socketList = new ListTag();
        // Each socket keeps only its name and stacks; load rebuilds every socket with false as its
        // third component.
        for (ProcessState.Socket s : sockets) {
            CompoundTag sockTag = new CompoundTag();
            sockTag.m_128359_("Name", s.name());
            var stacks = new ListTag();
            for (ItemStack st : s.stacks()) {
                stacks.add(st.m_41739_(new CompoundTag()));
            }
            sockTag.m_128365_("Stacks", stacks);
            socketList.add(sockTag);
        }
        tag.m_128365_("Sockets", socketList);
        tag.m_128365_("Profile", profile.save());
        tag.m_128365_("Thermal", thermal.save());
        tag.m_128405_("WorkScale", workScale);
        tag.m_128385_("Heat", heat);
        tag.m_128405_("Position", position);
        tag.m_128405_("Scale", scale);
        tag.m_128405_("BurnTicks", burnTicks);
        tag.m_128379_("Burnt", burnt);
        return tag;
    }

    /**
     * Returns null when an id or owner key is missing, a location does not parse, the target or
     * any escrow or socket stack is empty, or the profile fails to load; other fields are clamped
     * rather than rejected.
     */
    @Nullable
    public static ForgeJob load(CompoundTag tag, boolean full) {
        // A malformed tag rejects the job instead of throwing.
        try {
            ForgeJob j = new ForgeJob();
            if (!tag.m_128403_("Id") || !tag.m_128403_("Owner")) {
                return null;
            }
            j.id = tag.m_128342_("Id");
            j.owner = tag.m_128342_("Owner");
            j.lastTouch = tag.m_128454_("LastTouch");
            j.recipeId = ResourceLocation.m_135820_(tag.m_128461_("Recipe"));
            j.family = ResourceLocation.m_135820_(tag.m_128461_("Family"));
            j.anvilPattern = ResourceLocation.m_135820_(tag.m_128461_("Pattern"));
            // An unparsable location string yields null here, which rejects the whole job.
            if (j.recipeId == null || j.family == null || j.anvilPattern == null) {
                return null;
            }
            j.units = Math.max(0, tag.m_128451_("Units"));
            j.recoverable = Math.max(0, tag.m_128451_("Recoverable"));
            j.target = ItemStack.m_41712_(tag.m_128469_("Target"));
            if (j.target.m_41619_()) {
                return null;
            }
            j.escrow = new ArrayList<>();
            if (full) {
                var escrowList = tag.m_128437_("Escrow", 10);
                // At most 64 escrow entries are read and the rest are dropped; a single empty
                // entry rejects the job.
                for (int i = 0; i < Math.min(escrowList.size(), 64); i++) {
                    ItemStack s = ItemStack.m_41712_(escrowList.m_128728_(i));
                    if (s.m_41619_()) {
                        return null;
                    }
                    j.escrow.add(s);
                }
            }
            j.sockets = new ArrayList<>();
            var socketList = tag.m_128437_("Sockets", 10);
            // Sockets are capped at ProcessProfile.MAX_SOCKETS and stacks per socket at
            // ProcessState.MAX_STACKS_PER_SOCKET; entries beyond the caps are ignored.
            for (int i = 0; i < Math.min(socketList.size(), ProcessProfile.MAX_SOCKETS); i++) {
                CompoundTag sockTag = socketList.m_128728_(i);
                var stacks = sockTag.m_128437_("Stacks", 10);
                List<ItemStack> items = new ArrayList<>();
                for (int k = 0; k < Math.min(stacks.size(), ProcessState.MAX_STACKS_PER_SOCKET); k++) {
                    ItemStack s = ItemStack.m_41712_(stacks.m_128728_(k));
                    if (s.m_41619_()) {
                        return null;
                    }
                    items.add(s);
                }
                // List.copyOf gives each socket an unmodifiable stack list.
                j.sockets.add(new ProcessState.Socket(sockTag.m_128461_("Name"), List.copyOf(items), false));
            }
            j.profile = ProcessProfile.load(tag.m_128469_("Profile"));
            if (j.profile == null) {
                return null;
            }
            j.thermal = ThermalProfile.load(tag.m_128469_("Thermal"));
            // For example, 3000 becomes 2000, and a missing key reads as 0 and becomes 500.
            j.workScale = Math.max(500, Math.min(2000, tag.m_128451_("WorkScale")));
            int[] heatArr = tag.m_128465_("Heat");
            // A shorter saved array leaves the remaining positions at FRESH_BILLET, and extra
            // entries are ignored; each value is clamped to 0..10000.
            for (int i = 0; i < j.heat.length && i < heatArr.length; i++) {
                j.heat[i] = Math.max(0, Math.min(10_000, heatArr[i]));
            }
            // floorMod wraps any stored value into range, so -1 maps to TRAY_POSITIONS - 1.
            j.position = Math.floorMod(tag.m_128451_("Position"), ThermalRules.TRAY_POSITIONS);
            // Scale is clamped to 0..1000.
            j.scale = Math.max(0, Math.min(1000, tag.m_128451_("Scale")));
            j.burnTicks = Math.max(0, tag.m_128451_("BurnTicks"));
            j.burnt = tag.m_128471_("Burnt");
            return j;
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
