/*
 * Immutable record of a workpiece: its target stack, recipe and family ids, metal and score
 * numbers, fault flag, anvil pattern, recoverable units and the ProcessState that holds stage and
 * heat. Two older constructors map a WorkpieceState onto this shape. stage(), state(), isShaped()
 * and id() read through process, and the with methods build changed copies.
 */
package com.selradex.immersivesmithing.workpiece;

import com.selradex.immersivesmithing.material.MaterialResolver;
import com.selradex.immersivesmithing.material.RecyclingValue;
import com.selradex.immersivesmithing.work.ProcessProfile;
import com.selradex.immersivesmithing.work.ProcessResolver;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.WorkStage;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Snapshot of a workpiece and its process state.
 */
public record WorkpieceData(
        ItemStack target,
        ResourceLocation recipeId,
        ResourceLocation family,
        int metalUnits,
        int forgeScore,
        int anvilScore,
        boolean faulty,
        ResourceLocation anvilPattern,
        int recoverableUnits,
        ProcessState process
) {
    /** Legacy constructor; recoverable units default to the metal units. */
    public WorkpieceData(ItemStack target, ResourceLocation recipeId, ResourceLocation family, int metalUnits,
                         int forgeScore, int anvilScore, boolean faulty, WorkpieceState state,
                         ResourceLocation anvilPattern) {
        // Delegates to the next constructor, whose parameter order places the WorkpieceState
        // before anvilPattern.
        this(target, recipeId, family, metalUnits, forgeScore, anvilScore, faulty, state,
                anvilPattern, metalUnits);
    }

    /** Legacy constructor; derives the process state from the old workpiece state. */
    public WorkpieceData(ItemStack target, ResourceLocation recipeId, ResourceLocation family, int metalUnits,
                         int forgeScore, int anvilScore, boolean faulty, WorkpieceState state,
                         ResourceLocation anvilPattern, int recoverableUnits) {
        // Only a SHAPED state keeps the given anvilScore; a FORGED one stores -1. The canonical
        // order puts anvilPattern before recoverableUnits and the process last.
        this(target, recipeId, family, metalUnits, forgeScore,
                state == WorkpieceState.SHAPED ? anvilScore : -1, faulty, anvilPattern,
                recoverableUnits, legacyProcess(state, target, family, anvilPattern));
    }

    private static ProcessState legacyProcess(WorkpieceState state, ItemStack target, ResourceLocation family,
                                              ResourceLocation anvilPattern) {
        // The process profile comes from the anvil pattern and target, and the thermal profile
        // from the family together with that profile.
        ProcessProfile profile = ProcessResolver.forLegacy(anvilPattern, target);
        return ProcessState.legacy(state == WorkpieceState.SHAPED, profile,
                ProcessResolver.thermal(family, profile));
    }

    public WorkpieceState state() {
        // Any stage whose legacyShaped() is false reports FORGED, so the two-value view collapses
        // every other stage into that one.
        return process.stage.legacyShaped() ? WorkpieceState.SHAPED : WorkpieceState.FORGED;
    }

    public boolean isShaped() {
        return process.stage.legacyShaped();
    }

    public WorkStage stage() {
        return process.stage;
    }

    public UUID id() {
        return process.id;
    }

    public WorkpieceData withProcess(ProcessState next) {
        return new WorkpieceData(target, recipeId, family, metalUnits, forgeScore, anvilScore,
                faulty, anvilPattern, recoverableUnits, next);
    }

    /**
     * Replaces both scores, the fault flag and the process in one copy; target, ids, units and
     * pattern carry over.
     */
    public WorkpieceData withScores(int forge, int anvil, boolean faulty, ProcessState next) {
        return new WorkpieceData(target, recipeId, family, metalUnits, forge, anvil, faulty,
                anvilPattern, recoverableUnits, next);
    }

    public int recoverableNow() {
        RecyclingValue value = MaterialResolver.recyclingValue(target).orElse(null);
        if (value == null) {
            // No recycling value: cap at the stored metal units.
            return Math.max(0, Math.min(recoverableUnits, metalUnits));
        }
        // A recycling value of a different family means none of this workpiece's metal can be
        // recovered.
        if (!value.family().equals(family)) {
            return 0;
        }
        // The cap is units times target.m_41613_(), computed as long so the product cannot
        // overflow. For example, 4 units times 3 gives 12, and with recoverableUnits 20 the result
        // is 12. The result never exceeds recoverableUnits, so the int cast keeps the value.
        return (int) Math.max(0L, Math.min(recoverableUnits, (long) value.units() * target.m_41613_()));
    }
}
