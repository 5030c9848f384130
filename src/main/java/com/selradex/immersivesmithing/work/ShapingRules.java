package com.selradex.immersivesmithing.work;

/**
 * Applies one blow against a staged profile operation.
 *
 * <p>The quality of a blow is the heat quality scaled by the precision of the
 * blow. All factors are integer per-1000 multipliers.
 */
public final class ShapingRules {
    /** Base work units added by a normal blow at full work factor. */
    public static final int BASE_WORK = 100;
    /** Scale removed from the piece by each blow. */
    public static final int SCALE_PER_BLOW = 40;
    /** Correction budget per operation. */
    public static final int MAX_CORRECTIONS = 4;

    /** Blow strength; {@link #HEAVY} adds more work but loses precision on non-rough operations. */
    public enum Strength { NORMAL, HEAVY }

    public enum Outcome {
        ACCEPTED, CORRECTED, OVERWORKED, TOO_COLD, WRONG_FACE,
        NEEDS_PREREQUISITE, NOT_SHAPEABLE, NO_OPERATION;

        /** Whether the piece state changed (progression revision advances). */
        public boolean changed() {
            // Refusals leave the piece untouched, so only these three outcomes count as a change.
            return this == ACCEPTED || this == CORRECTED || this == OVERWORKED;
        }
    }

    public record StrikeResult(Outcome outcome, int operation, int quality,
                               int workAdded, boolean finishedOperation, boolean finishedAll) {
        /**
         * Refused strikes carry zero quality and zero work, and finish nothing.
         */
        static StrikeResult refused(Outcome outcome, int op) {
            return new StrikeResult(outcome, op, 0, 0, false, false);
        }
    }

    /** Spend {@code heat} on operation {@code op} of the piece. */
    public static StrikeResult strike(ProcessState s, int op, Strength strength, int heat) {
        // Every refusal returns before any field of the state is written, so a refused blow costs
        // no scale and does not advance the revision.
        if (!s.stage.shapeable()) return StrikeResult.refused(Outcome.NOT_SHAPEABLE, op);
        if (op < 0 || op >= s.profile.operations().size()) {
            return StrikeResult.refused(Outcome.NO_OPERATION, op);
        }
        ProcessProfile.Operation o = s.profile.operations().get(op);
        if (!o.face().matches(s.flipped)) return StrikeResult.refused(Outcome.WRONG_FACE, op);
        if (!s.prerequisitesMet(op)) return StrikeResult.refused(Outcome.NEEDS_PREREQUISITE, op);
        int heatQuality = ThermalRules.heatQuality(heat, s.thermal);
        if (heatQuality == 0) return StrikeResult.refused(Outcome.TOO_COLD, op);

        // Blow quality = heat quality × precision; heavy blows on non-rough work lose precision.
        int q = heatQuality * precision(o.kind(), strength) / 1000;
        // Revision, blow count and scale change even when the operation is already complete, so
        // overworking still wears the piece.
        s.revision++;
        s.blows[op]++;
        // Scale falls by 40 per blow and never goes below zero.
        s.scale = Math.max(0, s.scale - SCALE_PER_BLOW);

        if (s.complete(op)) {
            // Blows on a completed operation add no work; they leave marks unless they correct one.
            if (s.marks[op] > 0 && q >= 950 && s.corrections[op] < MAX_CORRECTIONS) {
                // An excellent blow can remove marks, a limited number of times.
                s.marks[op] = Math.max(0, s.marks[op] - 200);
                s.corrections[op]++;
                // The operation was already complete, so this blow finishes nothing new.
                return new StrikeResult(Outcome.CORRECTED, op, q, 0, false, s.allComplete());
            }
            s.marks[op] = Math.min(1000, s.marks[op] + 150);
            return new StrikeResult(Outcome.OVERWORKED, op, q, 0, false, s.allComplete());
        }

        // Each division truncates in turn: a heavy rough blow gives 100 * 1600 / 1000 = 160, and a
        // work factor of 500 then halves that to 80.
        int base = BASE_WORK * multiplier(o.kind(), strength) / 1000
                   * ThermalRules.workFactor(heat, s.thermal) / 1000;
        // Clamped to the work still required, so work never overshoots, and at least 1 while at
        // least 1 unit remains, so even a zero work factor makes progress.
        int added = Math.min(s.required(op) - s.work[op], Math.max(1, base));
        s.work[op] += added;
        // Quality is summed weighted by the work added, so operationQuality averages per unit of
        // work, not per blow.
        s.qualitySum[op] += q * added;
        if (q < 800) {
            // Below 800 a blow leaves marks at 2/5 of the shortfall: quality 600 adds 80, capped
            // at 1000.
            s.marks[op] = Math.min(1000, s.marks[op] + (800 - q) * 2 / 5);
        } else if (q >= 950 && s.marks[op] > 0 && s.corrections[op] < MAX_CORRECTIONS) {
            // A very precise blow removes marks, up to MAX_CORRECTIONS times.
            s.marks[op] = Math.max(0, s.marks[op] - 200);
            s.corrections[op]++;
        }
        boolean finishedOp = s.complete(op);
        boolean all = s.allComplete();
        // The first accepted blow moves a billet into shaping; completing the last operation then
        // overrides that with SHAPED.
        if (s.stage == WorkStage.BILLET) s.stage = WorkStage.SHAPING;
        if (all) s.stage = WorkStage.SHAPED;
        return new StrikeResult(Outcome.ACCEPTED, op, q, added, finishedOp, all);
    }

    /** Work multiplier per blow, by kind and strength (×1000). */
    public static int multiplier(ProcessProfile.Kind kind, Strength strength) {
        // Normal blows are 1000; heavy blows are 1600 on rough work, 1000 on finish and 1250
        // otherwise.
        if (strength == Strength.NORMAL) return 1000;
        if (kind.rough()) return 1600;
        return kind == ProcessProfile.Kind.FINISH ? 1000 : 1250;
    }

    /** Precision factor (×1000): heavy hits are sloppier, finish is sloppiest. */
    public static int precision(ProcessProfile.Kind kind, Strength strength) {
        if (strength == Strength.NORMAL || kind.rough()) return 1000;
        return kind == ProcessProfile.Kind.FINISH ? 750 : 900;
    }

    /** Operation quality (0–1000) from blow average, progress and marks. */
    public static int operationQuality(ProcessState s, int op) {
        if (s.work[op] <= 0) return 0;
        // Work-weighted mean blow quality, capped at 1000; the check above keeps the divisor
        // positive.
        int average = (int) Math.min(1000L, (long) s.qualitySum[op] / s.work[op]);
        int completion = s.progress(op);
        // Example: average 900 at progress 500 gives 450, less 300 per 1000 of marks; 200 marks
        // take 60, leaving 390.
        int quality = average * completion / 1000 - s.marks[op] * 300 / 1000;
        return Math.max(0, Math.min(1000, quality));
    }

    /** Weighted piece-shaping quality over all operations. */
    public static int shapingQuality(ProcessState s) {
        long weighted = 0;
        long weights = 0;
        for (int i = 0; i < s.profile.operations().size(); i++) {
            int w = s.profile.operations().get(i).weight();
            weighted += (long) w * operationQuality(s, i);
            weights += w;
        }
        // A profile with no operations, or a total weight of zero, scores 0 instead of dividing by
        // zero.
        return weights == 0 ? 0 : (int) (weighted / weights);
    }

    /** Next workable operation index, or -1 if none is workable. */
    public static int nextOperation(ProcessState s) {
        for (int i = 0; i < s.profile.operations().size(); i++) {
            if (!s.complete(i) && s.prerequisitesMet(i)) return i;
        }
        return -1;
    }

    /** Whether the piece should be turned to reach the next operation. */
    public static boolean needsFlip(ProcessState s) {
        int next = nextOperation(s);
        // False when nothing is workable.
        return next >= 0 && !s.profile.operations().get(next).face().matches(s.flipped);
    }

    /** The operation index under piece-local coordinates, or -1 for a miss. */
    public static int operationAt(ProcessState s, float u, float v) {
        if (!Float.isFinite(u) || !Float.isFinite(v)) return -1;
        int fallback = -1;
        for (int i = 0; i < s.profile.operations().size(); i++) {
            ProcessProfile.Operation o = s.profile.operations().get(i);
            if (!o.face().matches(s.flipped) || !o.contains(u, v)) continue;
            // Prefer a region the smith can actually work next.
            if (!s.complete(i) && s.prerequisitesMet(i)) return i;
            // Otherwise the first hit region on the current face is returned, even if complete or
            // blocked, so a click there still reaches strike.
            if (fallback < 0) fallback = i;
        }
        return fallback;
    }

    private ShapingRules() {
    }
}
