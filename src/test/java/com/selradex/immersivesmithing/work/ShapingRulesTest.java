/*
 * Drives ShapingRules.strike, nextOperation and needsFlip on a two-operation ProcessState, then
 * reads the state's public fields (work, blows, marks, corrections, scale, revision, stage,
 * flipped), because strike writes its effects back into the state it is given. Tests also set
 * those fields directly to reach a case, and blows within one test build on one another, so their
 * order matters.
 */
package com.selradex.immersivesmithing.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.selradex.immersivesmithing.work.ProcessProfile.Face;
import com.selradex.immersivesmithing.work.ProcessProfile.Kind;
import com.selradex.immersivesmithing.work.ProcessProfile.Operation;
import com.selradex.immersivesmithing.work.ShapingRules.Outcome;
import com.selradex.immersivesmithing.work.ShapingRules.StrikeResult;
import com.selradex.immersivesmithing.work.ShapingRules.Strength;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ShapingRulesTest {

    /** heat quality 1000 and work factor 871 against the default profile */
    private static final int IDEAL = 6500;

    /** A rough front operation (work 300, weight 3), then a back finish (work 100) after it. */
    static ProcessState twoOps() {
        ResourceLocation id = new ResourceLocation("test", "blade");
        // Operation 1 is on the back face and names "rough" as its prerequisite, so striking it
        // needs operation 0 complete and the piece flipped.
        ProcessProfile profile = new ProcessProfile(id, id, null, List.of(
                new Operation("rough", "rough", Kind.DRAW, 300, 3, Face.FRONT, 0f, 0.6f, -0.5f, 0.5f, List.of()),
                new Operation("finish", "finish", Kind.FINISH, 100, 1, Face.BACK, 0.4f, 1f, -0.5f, 0.5f,
                        List.of("rough"))),
                60, 650, List.of(), List.of());
        return ProcessState.fresh(profile, ThermalProfile.DEFAULT, 1000, List.of());
    }

    @Test
    void blowsAddWorkByStrengthUntilEveryOperationIsDone() {
        ProcessState s = twoOps();
        s.scale = 100;
        // Work on operation 0 runs 87, then 87 + 139 = 226 after the heavy blow, and the third
        // blow is cut from 87 to 300 − 226 = 74.
        StrikeResult normal = ShapingRules.strike(s, 0, Strength.NORMAL, IDEAL);
        assertEquals(new StrikeResult(Outcome.ACCEPTED, 0, 1000, 87, false, false), normal);
        assertEquals(WorkStage.SHAPING, s.stage);
        assertEquals(60, s.scale);
        // heavy blows add 1.6x work on rough operations without losing precision
        assertEquals(new StrikeResult(Outcome.ACCEPTED, 0, 1000, 139, false, false),
                ShapingRules.strike(s, 0, Strength.HEAVY, IDEAL));
        // the last blow is clamped to the work still required
        assertEquals(new StrikeResult(Outcome.ACCEPTED, 0, 1000, 74, true, false),
                ShapingRules.strike(s, 0, Strength.NORMAL, IDEAL));
        assertEquals(300, s.work[0]);
        assertEquals(0, s.scale);
        assertEquals(3, s.revision);
        assertEquals(3, s.blows[0]);
        assertEquals(0, s.marks[0]);

        // heavy on finish: no extra work, precision 750, leaving marks of 2/5 of the shortfall
        s.flipped = true;
        // The heavy blow adds the same 87 as a normal one, so FINISH gets no extra work, and the
        // following blow is clamped to 100 − 87 = 13.
        assertEquals(new StrikeResult(Outcome.ACCEPTED, 1, 750, 87, false, false),
                ShapingRules.strike(s, 1, Strength.HEAVY, IDEAL));
        assertEquals(20, s.marks[1]);
        // a precise blow removes marks and completes the piece
        assertEquals(new StrikeResult(Outcome.ACCEPTED, 1, 1000, 13, true, true),
                ShapingRules.strike(s, 1, Strength.NORMAL, IDEAL));
        assertEquals(0, s.marks[1]);
        assertEquals(1, s.corrections[1]);
        assertEquals(WorkStage.SHAPED, s.stage);

        // SHAPE sits between the other kinds: heavy gives 1.25x work at precision 900, where DRAW
        // gives 1.6x at 1000 and FINISH 1x at 750.
        assertEquals(1250, ShapingRules.multiplier(Kind.SHAPE, Strength.HEAVY));
        assertEquals(900, ShapingRules.precision(Kind.SHAPE, Strength.HEAVY));
    }

    @Test
    void blowsOnACompletedOperationOverworkThenCorrect() {
        ProcessState s = twoOps();
        s.work[0] = s.required(0);
        StrikeResult over = ShapingRules.strike(s, 0, Strength.NORMAL, IDEAL);
        assertEquals(Outcome.OVERWORKED, over.outcome());
        assertEquals(0, over.workAdded());
        assertFalse(over.finishedOperation());
        // An overworking blow adds no work but 150 marks, and it still counts in blows.
        assertEquals(150, s.marks[0]);
        assertEquals(1, s.blows[0]);
        // The next blow on a marked, complete operation corrects instead: marks go to 0, one
        // correction is counted, and work stays at the requirement.
        assertEquals(Outcome.CORRECTED, ShapingRules.strike(s, 0, Strength.NORMAL, IDEAL).outcome());
        assertEquals(0, s.marks[0]);
        assertEquals(1, s.corrections[0]);
        assertEquals(s.required(0), s.work[0]);
        // corrections are limited per operation
        s.marks[0] = 500;
        s.corrections[0] = ShapingRules.MAX_CORRECTIONS;
        assertEquals(Outcome.OVERWORKED, ShapingRules.strike(s, 0, Strength.NORMAL, IDEAL).outcome());
        // With corrections used up the blow overworks again: 500 + 150 = 650.
        assertEquals(650, s.marks[0]);
    }

    @Test
    void refusedBlowsLeaveThePieceUntouched() {
        ProcessState s = twoOps();
        s.scale = 100;
        // The face and the prerequisite are both unmet here, and WRONG_FACE is the outcome
        // reported.
        assertRefused(Outcome.WRONG_FACE, ShapingRules.strike(s, 1, Strength.NORMAL, IDEAL));
        s.flipped = true;
        assertRefused(Outcome.NEEDS_PREREQUISITE, ShapingRules.strike(s, 1, Strength.NORMAL, IDEAL));
        s.flipped = false;
        assertRefused(Outcome.NO_OPERATION, ShapingRules.strike(s, 2, Strength.NORMAL, IDEAL));
        assertRefused(Outcome.NO_OPERATION, ShapingRules.strike(s, -1, Strength.NORMAL, IDEAL));
        assertRefused(Outcome.TOO_COLD, ShapingRules.strike(s, 0, Strength.HEAVY, 4499));
        s.stage = WorkStage.QUENCHING;
        assertRefused(Outcome.NOT_SHAPEABLE, ShapingRules.strike(s, 0, Strength.NORMAL, IDEAL));
        assertEquals(0, s.revision);
        assertEquals(100, s.scale);
        assertEquals(List.of(0, 0), List.of(s.work[0], s.blows[0]));
    }

    private static void assertRefused(Outcome expected, StrikeResult r) {
        assertEquals(expected, r.outcome());
        assertEquals(0, r.quality());
        assertEquals(0, r.workAdded());
        assertFalse(r.outcome().changed());
    }

    @Test
    void nextOperationFollowsPrerequisitesAndFlipFollowsItsFace() {
        ProcessState s = twoOps();
        // needsFlip compares the flip flag with the face of the operation nextOperation picks;
        // operation 0 is front, so a flipped piece needs flipping back.
        assertEquals(0, ShapingRules.nextOperation(s));
        assertFalse(ShapingRules.needsFlip(s));
        s.flipped = true;
        assertTrue(ShapingRules.needsFlip(s));
        s.flipped = false;
        s.work[0] = s.required(0);
        assertEquals(1, ShapingRules.nextOperation(s));
        assertTrue(ShapingRules.needsFlip(s));
        s.flipped = true;
        assertFalse(ShapingRules.needsFlip(s));
        s.work[1] = s.required(1);
        // With every operation complete there is no next operation (-1), and needsFlip is false
        // either way up.
        assertEquals(-1, ShapingRules.nextOperation(s));
        s.flipped = false;
        assertFalse(ShapingRules.needsFlip(s));
    }
}
