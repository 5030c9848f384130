/*
 * Pins the quench and score formulas with numbers traced from ShapingRulesTest.twoOps, a
 * two-operation state with 60 quench ticks and operation weights of 3 and 1. Each test sets state
 * fields directly, then checks QuenchRules or WorkQuality.
 */
package com.selradex.immersivesmithing.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Quench timing/control and the forge/anvil scores built from them. */
class ScoreRulesTest {

    @Test
    void quenchDurationScalesTheProfileTicksWithAClampedMultiplier() {
        ProcessState s = ShapingRulesTest.twoOps(); // 60 quench ticks
        assertEquals(60, QuenchRules.duration(s, 1.0));
        assertEquals(90, QuenchRules.duration(s, 1.5));
        // The multiplier is bounded: 10.0 yields 240, four times the 60 ticks, and 0.1 yields 20
        // rather than 6.
        assertEquals(240, QuenchRules.duration(s, 10.0));
        assertEquals(20, QuenchRules.duration(s, 0.1));
    }

    @Test
    void controlLosesForExtraDipsAndForOverstaying() {
        ProcessState s = ShapingRulesTest.twoOps();
        s.dips = 1;
        s.quenchTicks = 100; // early
        // One dip within three times the duration (300 ticks here) keeps full control, and 0 dips
        // costs no more than 1.
        assertEquals(1000, QuenchRules.control(s, 100));
        s.quenchTicks = 300; // up to 3x the duration is on time
        assertEquals(1000, QuenchRules.control(s, 100));
        s.dips = 3;
        // Each dip past the first costs 120 (3 dips → 760), up to a loss of 360 (9 dips → 640).
        assertEquals(760, QuenchRules.control(s, 100));
        s.dips = 9;
        assertEquals(640, QuenchRules.control(s, 100));
        s.dips = 0;
        s.quenchTicks = 450;
        // Staying past 300 ticks loses up to 250 over the next 300: 450 is 150 over, half that
        // span, so 125; 5000 hits the 250 cap. The two losses add: 1000 - 360 - 250 = 390.
        assertEquals(875, QuenchRules.control(s, 100));
        s.quenchTicks = 5000;
        assertEquals(750, QuenchRules.control(s, 100));
        s.dips = 9;
        assertEquals(390, QuenchRules.control(s, 100));
    }

    @Test
    void progressAndDoneTrackTheTicksAgainstTheDuration() {
        ProcessState s = ShapingRulesTest.twoOps();
        s.quenchTicks = 30;
        // Progress is ticks over duration in thousandths (30 of 60 → 500), capped at 1000 (120 of
        // 60), and a zero duration counts as complete; done holds once the ticks reach the
        // duration.
        assertEquals(500, QuenchRules.progress(s, 60));
        assertEquals(1000, QuenchRules.progress(s, 0));
        assertFalse(QuenchRules.done(s, 31));
        assertTrue(QuenchRules.done(s, 30));
        s.quenchTicks = 120;
        assertEquals(1000, QuenchRules.progress(s, 60));
    }

    @Test
    void forgeScoreBlendsHeatPreparationLessScaleWithQuenchControl() {
        ProcessState s = ShapingRulesTest.twoOps();
        s.heatPrep = 800;
        s.scale = 400;
        s.quenchControl = 600;
        // The last argument is the preparation share, clamped to 0..1: at 0 or below the score is
        // quench control alone (600 → 60), at 1 or above the preparation side alone (70 here), and
        // at 0.5 their mean (65).
        assertEquals(65, WorkQuality.forgeScore(s, 0, 0.5));
        assertEquals(70, WorkQuality.forgeScore(s, 0, 3.0));
        assertEquals(60, WorkQuality.forgeScore(s, 0, -1.0));
        s.heatPrep = -1; // no preparation recorded
        // With no preparation recorded, that side counts 0, so 0.5 gives (0 + 600) / 2 → 30.
        assertEquals(30, WorkQuality.forgeScore(s, 0, 0.5));
        s.flags = ProcessState.LEGACY_FORGE;
        // With LEGACY_FORGE the stored score passed in is returned, capped at 100.
        assertEquals(42, WorkQuality.forgeScore(s, 42, 0.5));
        assertEquals(100, WorkQuality.forgeScore(s, 150, 0.5));
    }

    @Test
    void anvilScoreIsTheWeightedShapingQualityUnlessStored() {
        ProcessState s = ShapingRulesTest.twoOps(); // weights 3 and 1
        s.work[0] = s.required(0);
        s.qualitySum[0] = 900 * s.work[0];
        // Operation 1 has no work yet but its weight stays in the divisor of 4, and the result in
        // thousandths is divided by 10 with rounding, so 675 → 68.
        assertEquals(68, WorkQuality.anvilScore(s, 0)); // 3 * 900 / 4 = 675
        s.work[1] = s.required(1);
        s.qualitySum[1] = 1000 * s.work[1];
        s.marks[1] = 200;
        assertEquals(91, WorkQuality.anvilScore(s, 0)); // (2700 + 1000 - 60) / 4 = 910
        s.flags = ProcessState.LEGACY_ANVIL;
        // With LEGACY_ANVIL the stored score is used, and a negative one comes out as 0.
        assertEquals(0, WorkQuality.anvilScore(s, -7));
    }
}
