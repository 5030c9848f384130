package com.selradex.immersivesmithing.work;

/**
 * Quality scores on 0..100 for forge and anvil work. Once the matching flag is
 * set on the process state, the stored score is used instead.
 */
public final class WorkQuality {

    private WorkQuality() {}

    /**
     * Forging quality on 0..100.
     *
     * @param heatWeight share of heat preparation against quench control,
     *                   clamped to 0..1.
     */
    public static int forgeScore(ProcessState s, int stored, double heatWeight) {
        if (s.has(ProcessState.LEGACY_FORGE)) {
            return clamp100(stored);
        }
        double w = Math.max(0.0, Math.min(1.0, heatWeight));
        // A quarter of the scale is taken off heat preparation. Example: heatPrep 800, scale 400
        // gives 700.
        int prep = Math.max(0, Math.max(0, s.heatPrep) - s.scale / 4);
        int quench = Math.max(0, s.quenchControl);
        // Both inputs are divided by 1000. Example: w 0.5, prep 700, quench 600 gives 0.65, score
        // 65. Values beyond 1000 clamp to 100.
        double value = (w * prep + (1.0 - w) * quench) / 1000.0;
        return (int) Math.round(100.0 * Math.max(0.0, Math.min(1.0, value)));
    }

    /** Anvil quality on 0..100, from the shaping quality unless the stored score applies. */
    public static int anvilScore(ProcessState s, int stored) {
        if (s.has(ProcessState.LEGACY_ANVIL)) {
            return clamp100(stored);
        }
        // Shaping quality scaled down tenfold and rounded, with no clamp applied here.
        return (int) Math.round(ShapingRules.shapingQuality(s) / 10.0);
    }

    private static int clamp100(int score) {
        return Math.max(0, Math.min(100, score));
    }
}
