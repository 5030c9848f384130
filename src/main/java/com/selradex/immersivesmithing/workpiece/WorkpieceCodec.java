/*
 * Converts a WorkpieceData to and from a compound tag and keeps it under the Workpiece key of a
 * holder stack's tag. setHeld writes through save, getHeld reads through load, clearHeld removes
 * the entry, and needsUpgrade compares the stored Version with VERSION. save always writes the
 * current form with a Process compound. load accepts both that form and the older State form, and
 * returns null instead of throwing when anything is unreadable.
 */
package com.selradex.immersivesmithing.workpiece;

import com.selradex.immersivesmithing.work.ProcessState;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes the workpiece a holder carries (tongs or a hot workpiece stack), under one
 * compound in the stack's tag. Older saves kept a {@code State} name instead of a process; they
 * are read through the legacy constructors and rewritten on the next {@link HeldWorkpieces#tick}.
 */
public final class WorkpieceCodec {
    /**
     * Every holder read and write uses this key; changing it would leave pieces already stored
     * under the old key unreachable.
     */
    static final String KEY = "Workpiece";
    /** Format written by {@link #save}; anything older counts as legacy. */
    static final int VERSION = 2;

    /** True when the stack carries workpiece data, readable or not. */
    public static boolean isHolding(ItemStack holder) {
        // A stack with no tag gives null here, which counts as not holding; so does a Workpiece
        // entry whose type is not 10.
        CompoundTag tag = holder.m_41783_();
        return tag != null && tag.m_128425_(KEY, 10);
    }

    public static Optional<WorkpieceData> getHeld(ItemStack holder) {
        if (!isHolding(holder)) {
            return Optional.empty();
        }
        // isHolding has just shown that the tag and the entry exist, so the tag is read again
        // without a null check; an entry that is present but unreadable gives an empty Optional,
        // the same as no entry.
        return Optional.ofNullable(load(holder.m_41783_().m_128469_(KEY)));
    }

    /** Writes the piece into the holder in place. */
    public static void setHeld(ItemStack holder, WorkpieceData piece) {
        // Any piece stored earlier is replaced. The compound is built fresh by save, so later
        // changes to the piece object reach the stack only through another setHeld.
        holder.m_41784_().m_128365_(KEY, save(piece));
    }

    public static void clearHeld(ItemStack holder) {
        CompoundTag tag = holder.m_41783_();
        if (tag == null) {
            return;
        }
        // Removing a key that is absent leaves the tag unchanged, so calling this on a stack that
        // holds nothing is harmless.
        tag.m_128473_(KEY);
        // An emptied tag is dropped, so cleared tongs stack with fresh ones again.
        if (tag.m_128456_()) {
            holder.m_41751_(null);
        }
    }

    /** True when the stored piece is in an older format and should be rewritten. */
    public static boolean needsUpgrade(ItemStack holder) {
        // For example, a stored Version of 1 is below VERSION 2, so the piece needs rewriting,
        // while anything written by save carries 2 and does not.
        return isHolding(holder) && holder.m_41783_().m_128469_(KEY).m_128451_("Version") < VERSION;
    }

    /** One piece as a compound; the stations save their pieces with this too. */
    public static CompoundTag save(WorkpieceData piece) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Version", VERSION);
        // The target stack is saved into its own new compound and nested under Target, which load
        // reads back with ItemStack.m_41712_.
        tag.m_128365_("Target", piece.target().m_41739_(new CompoundTag()));
        tag.m_128359_("Recipe", piece.recipeId().toString());
        tag.m_128359_("Family", piece.family().toString());
        tag.m_128405_("Units", piece.metalUnits());
        tag.m_128405_("ForgeScore", piece.forgeScore());
        tag.m_128405_("AnvilScore", piece.anvilScore());
        tag.m_128379_("Faulty", piece.faulty());
        tag.m_128359_("Pattern", piece.anvilPattern().toString());
        tag.m_128405_("Recoverable", piece.recoverableUnits());
        // Always written, because load checks for this entry to choose the current path over the
        // legacy one.
        tag.m_128365_("Process", piece.process().save());
        return tag;
    }

    /** The piece in a compound, or null when it cannot be read. */
    @Nullable
    public static WorkpieceData load(CompoundTag tag) {
        try {
            ItemStack target = ItemStack.m_41712_(tag.m_128469_("Target"));
            ResourceLocation recipe = ResourceLocation.m_135820_(tag.m_128461_("Recipe"));
            ResourceLocation family = ResourceLocation.m_135820_(tag.m_128461_("Family"));
            ResourceLocation pattern = ResourceLocation.m_135820_(tag.m_128461_("Pattern"));
            // An empty target, or any of the three locations coming back null, makes the whole
            // piece unreadable rather than partly read.
            if (target.m_41619_() || recipe == null || family == null || pattern == null) {
                return null;
            }
            // Negative stored units are raised to 0, so -4 reads as 0; the two scores are taken as
            // stored, negatives included.
            int units = Math.max(0, tag.m_128451_("Units"));
            int forge = tag.m_128451_("ForgeScore");
            int anvil = tag.m_128451_("AnvilScore");
            boolean faulty = tag.m_128471_("Faulty");
            if (!tag.m_128425_("Process", 10)) {
                // Legacy: only the old state name; recoverable units were added later.
                WorkpieceState state = WorkpieceState.byName(tag.m_128461_("State"));
                if (state == null) {
                    return null;
                }
                // Legacy saves that already have a Recoverable entry of type 3 keep that value,
                // raised to at least 0; older ones go through the constructor without recoverable
                // units.
                return tag.m_128425_("Recoverable", 3)
                        ? new WorkpieceData(target, recipe, family, units, forge, anvil, faulty, state, pattern,
                                Math.max(0, tag.m_128451_("Recoverable")))
                        : new WorkpieceData(target, recipe, family, units, forge, anvil, faulty, state, pattern);
            }
            // A Process compound that ProcessState cannot read makes the whole piece unreadable,
            // the same as a bad field above.
            ProcessState process = ProcessState.load(tag.m_128469_("Process"));
            if (process == null) {
                return null;
            }
            return new WorkpieceData(target, recipe, family, units, forge, anvil, faulty, pattern,
                    Math.max(0, tag.m_128451_("Recoverable")), process);
        } catch (RuntimeException e) {
            // Any runtime exception in the reads above also becomes null, so callers only ever
            // need the one null check.
            return null;
        }
    }

    private WorkpieceCodec() {
    }
}
