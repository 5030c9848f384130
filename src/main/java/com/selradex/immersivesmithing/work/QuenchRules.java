package com.selradex.immersivesmithing.work;

/**
 * Quench timing and control rules.
 */
public final class QuenchRules {

    public static final int BOUNDARY_TICKS = 10;
    /** control lost per dip beyond the first */
    public static final int DIP_PENALTY = 120;
    public static final int MAX_DIP_PENALTY = 360;
    public static final int MAX_OVERSTAY_PENALTY = 250;

    private QuenchRules() {}

    /** ticks to quench the piece, at least 20; the multiplier is clamped to 0.25..4 */
    public static int duration(ProcessState s, double multiplier) {
        // Example: base 60 with multiplier 0.1 is clamped to 0.25, which gives 15, raised to 20.
        return Math.max(20, (int) Math.round(
                s.profile.quenchTicks() * Math.max(0.25, Math.min(4.0, multiplier))));
    }

    /** True once the quench has lasted the full duration. */
    public static boolean done(ProcessState s, int duration) {
        return s.quenchTicks >= duration;
    }

    /** The hard overrun cap: six times the quench duration. */
    public static int maxTicks(int duration) {
        return duration * 6;
    }

    /**
     * Quench control: starts at 1000, minus {@value #DIP_PENALTY}/dip beyond the first
     * (capped), minus an overstay loss once the quench runs past three times its duration.
     */
    public static int control(ProcessState s, int duration) {
        // Zero or one dip costs nothing. Three dips cost 240, giving 760. Five would cost 480 but
        // are capped at 360.
        int control = 1000 - Math.min(MAX_DIP_PENALTY, DIP_PENALTY * Math.max(0, s.dips - 1));
        int overstay = s.quenchTicks - duration * 3;
        if (overstay > 0) {
            // Linear from 3x to 6x the duration, reaching the full 250 at maxTicks. Example:
            // duration 100 and 450 ticks gives 150*250/300, so control drops by 125.
            control -= Math.min(MAX_OVERSTAY_PENALTY, overstay * MAX_OVERSTAY_PENALTY / (duration * 3));
        }
        return Math.max(0, Math.min(1000, control));
    }

    /** 0..1000 quench progress */
    public static int progress(ProcessState s, int duration) {
        // max(1, ...) guards a zero duration.
        return (int) Math.min(1000L, (long) s.quenchTicks * 1000 / Math.max(1, duration));
    }
}
