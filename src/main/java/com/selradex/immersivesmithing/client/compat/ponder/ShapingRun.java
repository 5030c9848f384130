/*
 * Plays the smith's blows in a Ponder scene by stepping the anvil's workpiece through
 * `ShapingRules`. Every interval `tick` asks `decide` which blow comes next. The blow is applied
 * later by `apply`, at the clip's contact tick, with `pendingOp` and `pendingAt` acting as a
 * one-slot queue between the two. `reset` clears that queue so a replayed scene starts over. When
 * the instruction's ticks run out, `finish` reports if the piece could still be shaped.
 */
package com.selradex.immersivesmithing.client.compat.ponder;

import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.registry.ModParticles;
import com.selradex.immersivesmithing.work.ProcessProfile;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.ShapingRules;
import com.selradex.immersivesmithing.work.StationLayout;
import com.selradex.immersivesmithing.work.presentation.SmithClip;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

/**
 * A run of blows stepped through the mod's own rules.
 *
 * Every interval the next operation is asked of the shaping rules; the smith
 * plays a flip or a light strike, and the change is applied to the anvil's
 * piece at the clip's contact, with sparks for each blow.
 */
final class ShapingRun extends TickingInstruction {
    /**
     * Resolved against the scene on each decision and may not resolve, in which case blows still
     * apply but no clip plays.
     */
    private final ElementLink<TutorialActorElement> smith;

    private final BlockPos anvil;
    private final int interval;
    private final String lesson;

    /**
     * Ticks since start or reset. It advances only on ticks where the anvil's block entity is
     * present, since `tick` returns before the increment otherwise.
     */
    private int elapsed;
    /**
     * -1 queues a flip, 0 or more queues a strike of that operation, and -2 means nothing is
     * queued. `pendingAt` starts at -1, which `elapsed` never equals, so `apply` is not called
     * before the first decision.
     */
    private int pendingOp = -2;
    private int pendingAt = -1;

    ShapingRun(boolean blocking, int ticks, ElementLink<TutorialActorElement> smith, BlockPos anvil,
            int interval, String lesson) {
        super(blocking, ticks);
        this.smith = smith;
        this.anvil = anvil;
        // The interval is kept at least one tick longer than a light strike, so a strike's clip is
        // over before the next beat plays another.
        this.interval = Math.max(SmithClip.STRIKE_LIGHT.length + 1, interval);
        this.lesson = lesson;
    }

    @Override
    public void reset(PonderScene scene) {
        super.reset(scene);
        elapsed = 0;
        pendingOp = -2;
        pendingAt = -1;
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        if (!(scene.getWorld().m_7702_(anvil) instanceof SmithsAnvilBlockEntity be)) {
            return;
        }
        // `apply` runs before `decide` within a tick. A new blow is decided only once the queued
        // contact has passed: with interval 13 and contact 5, the run decides at 13, applies at 18
        // and decides again at 26.
        if (pendingAt == elapsed) {
            apply(scene, be);
        }
        // `elapsed > 0` skips tick 0, so the first blow is chosen one interval in.
        if (elapsed > 0 && elapsed % interval == 0 && pendingAt < elapsed) {
            decide(scene, be);
        }
        elapsed++;
        if (remainingTicks <= 0) {
            finish(be);
        }
    }

    /** Asks the mod which blow comes next and plays it, applied at its contact. */
    private void decide(PonderScene scene, SmithsAnvilBlockEntity be) {
        WorkpieceData piece = be.workpiece();
        if (piece == null || !piece.stage().shapeable() || piece.process().allComplete()) {
            return;
        }
        ProcessState process = piece.process();
        int op = ShapingRules.nextOperation(process);
        if (op < 0) {
            return;
        }
        TutorialActorElement actor = scene.resolve(smith);
        // If the next operation is on the other face, this beat only flips the piece. The
        // operation is asked for again at the next beat, and after the flip the strike can land.
        if (!process.profile.operations().get(op).face().matches(process.flipped)) {
            if (actor != null) {
                actor.play(SmithClip.FLIP, InteractionHand.OFF_HAND, scene.getCurrentTime());
            }
            pendingOp = -1;
            pendingAt = elapsed + SmithClip.FLIP.contact;
        } else {
            if (actor != null) {
                actor.play(SmithClip.STRIKE_LIGHT, InteractionHand.MAIN_HAND, scene.getCurrentTime());
            }
            pendingOp = op;
            pendingAt = elapsed + SmithClip.STRIKE_LIGHT.contact;
        }
    }

    /** Applies the blow decided at this beat through a copy of the process. */
    private void apply(PonderScene scene, SmithsAnvilBlockEntity be) {
        WorkpieceData piece = be.workpiece();
        if (piece == null) {
            return;
        }
        if (pendingOp == -1) {
            be.replaceWorkpiece(TutorialExamples.flipped(piece));
            return;
        }
        // The strike runs on a copy, so the anvil's piece changes only when the outcome reports a
        // change. Heat is read for the zone of the queued operation.
        ProcessState next = piece.process().copy();
        int heat = be.currentHeat()[next.profile.operations().get(pendingOp).zone()];
        ShapingRules.StrikeResult result = ShapingRules.strike(next, pendingOp, ShapingRules.Strength.NORMAL, heat);
        // An outcome other than accepted is reported, but any change it made is still written back
        // below.
        if (result.outcome() != ShapingRules.Outcome.ACCEPTED) {
            TutorialExamples.refused("a blow in " + lesson + " gave " + result.outcome() + " at heat " + heat);
        }
        if (result.outcome().changed()) {
            be.replaceWorkpiece(piece.withProcess(next));
        }
        Vec3 at = StationLayout.toWorld(anvil, SceneKit.FACING, StationLayout.ANVIL_WORK_CENTER);
        // Four sparks leave 90 degrees apart. The pattern is rotated by 0.7 radians per elapsed
        // tick, so blows at different ticks scatter in different directions.
        for (int i = 0; i < 4; i++) {
            double angle = (i * Math.PI / 2.0) + elapsed * 0.7;
            scene.getWorld().m_7106_(ModParticles.SPARK.get(),
                    at.f_82479_, at.f_82480_ + 0.06, at.f_82481_, Math.cos(angle) * 0.06, 0.12, Math.sin(angle) * 0.06);
        }
    }

    private void finish(SmithsAnvilBlockEntity be) {
        WorkpieceData piece = be.workpiece();
        // Only reports: the piece left unfinished stays as it is.
        if (piece == null || !piece.stage().shapeable() || piece.process().allComplete()) {
            return;
        }
        TutorialExamples.refused("the shaping run in " + lesson + " ended with work left");
    }
}
