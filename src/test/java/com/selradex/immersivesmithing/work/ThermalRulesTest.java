/*
 * Pins the numbers of ThermalRules' pure functions: band-based quality and work factor, fire
 * target, heating and air steps, exponential cooling and quenching, and the burn threshold.
 */
package com.selradex.immersivesmithing.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ThermalRulesTest {

    private static final ThermalProfile P = ThermalProfile.DEFAULT; // bands 4500 / 5800..7200 / 8000

    @Test
    void heatQualityFollowsTheProfileBands() {
        // Quality ramps from 500 to 1000 across 4500..5800 (5150 is halfway, 750) and holds 1000
        // up to 7200. It falls to 750 at 8000, then keeps falling 225 per 1000 (525 at 9000, 300
        // at 10000).
        assertEquals(0, ThermalRules.heatQuality(4499, P));
        assertEquals(500, ThermalRules.heatQuality(4500, P));
        assertEquals(750, ThermalRules.heatQuality(5150, P));
        assertEquals(1000, ThermalRules.heatQuality(5800, P));
        assertEquals(1000, ThermalRules.heatQuality(7200, P));
        assertEquals(875, ThermalRules.heatQuality(7600, P));
        assertEquals(750, ThermalRules.heatQuality(8000, P));
        assertEquals(525, ThermalRules.heatQuality(9000, P));
        assertEquals(300, ThermalRules.heatQuality(10_000, P));
    }

    @Test
    void workFactorRisesFrom700To1000AcrossTheWorkableBand() {
        assertEquals(0, ThermalRules.workFactor(4499, P));
        assertEquals(700, ThermalRules.workFactor(4500, P));
        // Linear from 700 at 4500 to 1000 at 8000, so 6250, halfway, gives 850; above 8000 it
        // stays at 1000.
        assertEquals(850, ThermalRules.workFactor(6250, P));
        assertEquals(1000, ThermalRules.workFactor(8000, P));
        assertEquals(1000, ThermalRules.workFactor(9900, P));
    }

    @Test
    void fireTargetIsZeroUnlitAndScalesWithClampedAir() {
        assertEquals(0, ThermalRules.fireTarget(false, 1000));
        // A lit target is 5000 + 4.8 × air, with air clamped to 0..1000: 500 gives 7400.
        assertEquals(5000, ThermalRules.fireTarget(true, 0));
        assertEquals(7400, ThermalRules.fireTarget(true, 500));
        assertEquals(9800, ThermalRules.fireTarget(true, 1000));
        assertEquals(9800, ThermalRules.fireTarget(true, 5000));
        assertEquals(5000, ThermalRules.fireTarget(true, -20));
    }

    @Test
    void heatStepClimbsTowardTheFireWithoutOvershooting() {
        // The second argument scales the gain: 1000 gives +20 toward 5000, 500 gives +10, and the
        // fast profile doubles it to +40.
        assertEquals(1020, ThermalRules.heatStep(1000, 1000, 5000, P));
        assertEquals(1010, ThermalRules.heatStep(1000, 500, 5000, P));
        ThermalProfile fast = new ThermalProfile(4500, 8000, 5800, 7200, 1000, 2000);
        assertEquals(1040, ThermalRules.heatStep(1000, 1000, 5000, fast));
        // a gap that rounds to no gain still closes by 1, and never past the target
        assertEquals(5000, ThermalRules.heatStep(4999, 350, 5000, P));
        assertEquals(1000, ThermalRules.heatStep(1000, 0, 5000, P));
        // at or above the target the piece cools for one tick
        assertEquals(7993, ThermalRules.heatStep(8000, 1000, 8000, P));
        assertEquals(7993, ThermalRules.heatStep(8000, 1000, 0, P));
    }

    @Test
    void airDecaysByFourPerStepAndNeverGoesNegative() {
        assertEquals(996, ThermalRules.airStep(1000));
        assertEquals(0, ThermalRules.airStep(3));
        int air = ThermalRules.AIR_PER_PUMP;
        for (int i = 0; i < 100; i++) air = ThermalRules.airStep(air);
        assertEquals(0, air);
    }

    @Test
    void coolingDecaysExponentiallyScaledByProfileAndAssist() {
        // 3419 ≈ 8000·e^-0.85. An assist of 2.0 halves the exponent (5230 ≈ 8000·e^-0.425), 0.5
        // gives the same as 1.0, and the quick profile doubles the exponent (1461 ≈ 8000·e^-1.7).
        assertEquals(3419, ThermalRules.cool(8000, 1000, P, 1.0));
        assertEquals(5230, ThermalRules.cool(8000, 1000, P, 2.0));
        assertEquals(3419, ThermalRules.cool(8000, 1000, P, 0.5));
        ThermalProfile quick = new ThermalProfile(4500, 8000, 5800, 7200, 2000, 1000);
        assertEquals(1461, ThermalRules.cool(8000, 1000, quick, 1.0));
        assertEquals(8000, ThermalRules.cool(8000, 0, P, 1.0));
        assertEquals(0, ThermalRules.cool(-50, 100, P, 1.0));
    }

    @Test
    void quenchCoolReachesAboutEToTheMinusThreeAtFullDuration() {
        // 398 ≈ 8000·e^-3; zero elapsed time leaves the heat as it was, and a zero duration counts
        // as already complete.
        assertEquals(398, ThermalRules.quenchCool(8000, 60, 60));
        assertEquals(8000, ThermalRules.quenchCool(8000, 0, 60));
        assertEquals(398, ThermalRules.quenchCool(8000, 1, 0));
    }

    @Test
    void burningStartsAtTheThresholdInAnyZone() {
        assertFalse(ThermalRules.burning(new int[]{9499, 9499, 9499}));
        assertTrue(ThermalRules.burning(new int[]{0, 9500, 0}));
    }
}
