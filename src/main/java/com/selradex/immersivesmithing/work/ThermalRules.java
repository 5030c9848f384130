package com.selradex.immersivesmithing.work;

/**
 * Pure thermal rules: per-tick heat and airflow dynamics and heat-based
 * quality formulas.
 */
public final class ThermalRules {

    public static final int ZONES = 3;
    /** Starting heat of a fresh billet. */
    public static final int FRESH_BILLET = 2_500;
    public static final int LEGACY_HEAT = 6_800;
    public static final int BURN_THRESHOLD = 9_500;
    public static final int BURN_WARNING = 9_200;

    /** Per-tick exponential cooling coefficient at the default cooling multiplier. */
    static final double AIR_COOLING = 0.00085;
    /** Heating coefficient at the default multiplier. */
    static final double FORGE_HEATING = 0.005;

    public static final int FIRE_BASE = 5_000;
    public static final int FIRE_MAX = 9_800;
    public static final int AIR_MAX = 1_000;

    public static final int AIR_PER_PUMP = 400;

    /** Air lost on each {@link #airStep}. */
    public static final int AIR_DECAY = 4;
    public static final int PUMP_COOLDOWN_TICKS = 12;

    /** Exposure weight [position][zone]. */
    private static final int[][] TRAY_EXPOSURE = {
            {1_000, 650, 350},
            {650, 1_000, 650},
            {350, 650, 1_000}
    };
    public static final int TRAY_POSITIONS = TRAY_EXPOSURE.length;
    public static final int REST_EXPOSURE = 850;
    /** Zone spread above which heat preparation is penalized. */
    public static final int EVEN_SPREAD = 600;

    /**
     * Exponential cooling scaled by the profile's cooling multiplier; an
     * {@code assist} above 1 slows it down.
     */
    public static int cool(int heat, long ticks, ThermalProfile profile, double assist) {
        // No elapsed time leaves heat unchanged, and negative heat reads as 0.
        if (ticks <= 0 || heat <= 0) return Math.max(0, heat);
        // At the default multiplier k is 0.00085; an assist of 2 halves it, and an assist below 1
        // never speeds cooling.
        double k = AIR_COOLING * profile.cooling() / 1_000.0 / Math.max(1.0, assist);
        // Capping ticks bounds the exponent for very long gaps.
        return (int) Math.round(heat * StrictMath.exp(-k * Math.min(ticks, 1_000_000L)));
    }

    public static int[] cool(int[] heat, long ticks, ThermalProfile profile, double assist) {
        int[] out = new int[heat.length];
        for (int i = 0; i < heat.length; i++) out[i] = cool(heat[i], ticks, profile, assist);
        return out;
    }

    public static int quenchCool(int heat, int ticksImmersed, int durationTicks) {
        if (ticksImmersed <= 0) return heat;
        // At ticksImmersed equal to the duration heat falls to about e^-3, e.g. 8000 to 398; a
        // non-positive duration counts as 1.
        double k = 3.0 / Math.max(1, durationTicks);
        return (int) Math.round(heat * StrictMath.exp(-k * ticksImmersed));
    }

    /** 0 when unlit; otherwise rises from {@link #FIRE_BASE} with no air to {@link #FIRE_MAX} at full air. */
    public static int fireTarget(boolean lit, int air) {
        if (!lit) return 0;
        int a = Math.max(0, Math.min(AIR_MAX, air));
        // The long product avoids overflow; air 500 gives 5000 + 4800 * 500 / 1000 = 7400.
        return FIRE_BASE + (int) ((FIRE_MAX - FIRE_BASE) * (long) a / AIR_MAX);
    }

    public static int heatStep(int heat, int exposure, int fireTarget, ThermalProfile profile) {
        if (fireTarget > heat) {
            // Full exposure at the default multiplier gives a rate of 0.005, so a gap of 4000
            // gains 20.
            double rate = FORGE_HEATING * exposure / 1_000.0 * profile.heating() / 1_000.0;
            int gain = (int) Math.round((fireTarget - heat) * rate);
            // A minimum gain of 1 keeps small gaps closing when the rate rounds to 0, and the min
            // never overshoots the target.
            return Math.min(fireTarget, heat + Math.max(gain, exposure > 0 ? 1 : 0));
        }
        // At or above the target, heat cools for one tick with no assist.
        return cool(heat, 1, profile, 1.0);
    }

    /** Fixed exposure by tray position for one zone ({@code zone} in 0..2). */
    public static int trayExposure(int position, int zone) {
        // floorMod wraps negative positions, e.g. -1 becomes 2; the zone is clamped rather than
        // rejected.
        int p = Math.floorMod(position, TRAY_POSITIONS);
        return TRAY_EXPOSURE[p][Math.max(0, Math.min(ZONES - 1, zone))];
    }

    public static int airStep(int air) {
        // Full air (1000) drains in 250 steps, and one pump (400) lasts 100.
        return Math.max(0, air - AIR_DECAY);
    }

    /**
     * Heat quality from one zone's reading against the profile's bands:
     * 0 below workable, 500 rising to 1000 towards the optimal band, 1000
     * inside it, falling to 750 at {@link ThermalProfile#workableMax()} and
     * towards a floor of 300 beyond it.
     */
    public static int heatQuality(int heat, ThermalProfile p) {
        if (heat < p.workableMin()) return 0;
        // With DEFAULT, heat 5150 gives 500 + 650 * 500 / 1300 = 750.
        if (heat < p.optimalMin()) return 500 + scale(heat - p.workableMin(), 500, p.optimalMin() - p.workableMin());
        if (heat <= p.optimalMax()) return 1_000;
        if (heat <= p.workableMax()) return 1_000 - scale(heat - p.optimalMax(), 250, p.workableMax() - p.optimalMax());
        // max(1, ...) covers workableMax equal to SCALE; with DEFAULT, heat 10000 reaches the 300
        // floor.
        return Math.max(300, 750 - scale(heat - p.workableMax(), 450, Math.max(1, ThermalProfile.SCALE - p.workableMax())));
    }

    /** 0 below workable, 700 at workable min rising to 1000 at workable max. */
    public static int workFactor(int heat, ThermalProfile p) {
        if (heat < p.workableMin()) return 0;
        if (heat >= p.workableMax()) return 1_000;
        // With DEFAULT, heat 6250 gives 700 + 1750 * 300 / 3500 = 850.
        return 700 + scale(heat - p.workableMin(), 300, p.workableMax() - p.workableMin());
    }

    public static int mean(int[] heat) {
        if (heat.length == 0) return 0;
        // A long sum keeps many large readings from overflowing.
        long sum = 0;
        for (int h : heat) sum += h;
        return (int) (sum / heat.length);
    }

    public static int spread(int[] heat) {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int h : heat) {
            min = Math.min(min, h);
            max = Math.max(max, h);
        }
        // An empty array gives 0 instead of MIN_VALUE subtracted from MAX_VALUE.
        return heat.length == 0 ? 0 : max - min;
    }

    public static int coolest(int[] heat) {
        int min = Integer.MAX_VALUE;
        for (int h : heat) min = Math.min(min, h);
        return heat.length == 0 ? 0 : min;
    }

    /** Per-zone quality averaged, minus a penalty for spread beyond {@link #EVEN_SPREAD}. */
    public static int heatPreparation(int[] heat, ThermalProfile p) {
        if (heat.length == 0) return 0;
        long sum = 0;
        for (int h : heat) sum += heatQuality(h, p);
        int quality = (int) (sum / heat.length);
        // A spread of 1000 costs (1000 - 600) / 4 = 100; the cap of 400 is reached at 2200, and an
        // even spread costs nothing.
        int penalty = Math.max(0, Math.min(400, (spread(heat) - EVEN_SPREAD) / 4));
        return Math.max(0, Math.min(1_000, quality - penalty));
    }

    /** Scale gained this step from zones above workable max. */
    public static int scaleStep(int[] heat, ThermalProfile p) {
        int gain = 0;
        for (int h : heat) {
            // Each hot zone adds at least 1, plus 1 per 300 over, e.g. 8600 against 8000 adds 2.
            if (h > p.workableMax()) gain += Math.max(1, (h - p.workableMax()) / 300);
        }
        return gain;
    }

    public static boolean burning(int[] heat) {
        for (int h : heat) if (h >= BURN_THRESHOLD) return true;
        return false;
    }

    /** Zone index from a tray cursor; dead centre of the tray is the middle zone. */
    public static int zoneAt(float u) {
        // u = 0.5 gives 1; u = 1.0 gives 3, clamped to 2; values below 0 clamp to 0.
        return Math.max(0, Math.min(ZONES - 1, (int) (u * ZONES)));
    }

    private static int scale(int value, int range, int over) {
        if (over <= 0) return range;
        // value is clamped into 0..over, and the long product avoids overflow; a non-positive over
        // yields the whole range.
        return (int) ((long) Math.max(0, Math.min(value, over)) * range / over);
    }

    private ThermalRules() {
    }
}
