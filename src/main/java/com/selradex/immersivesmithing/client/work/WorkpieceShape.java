/*
 * Builds per-segment mesh geometry by blending each segment of a WorkpieceVisual from billet size
 * towards its finished width, thickness, curve, lift and length, according to how far the process
 * has worked that segment. The factories turn a ProcessState into per-segment progress, and the
 * constructor fills the public arrays from it. The renderer and callers then read the geometry
 * through point, dishAt and xAt, and map local positions back to u/v with toCanonical.
 */
package com.selradex.immersivesmithing.client.work;

import com.selradex.immersivesmithing.work.ProcessProfile;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Per-segment mesh geometry blended from the billet towards the visual's finished shape by process progress. */
public final class WorkpieceShape {
    public final WorkpieceVisual visual;
    /**
     * x0 holds SEGMENTS + 1 boundaries along x; each of the other arrays holds one value per
     * segment.
     */
    public final float[] x0 = new float[WorkpieceVisual.SEGMENTS + 1], width =
            new float[WorkpieceVisual.SEGMENTS], thickness =
            new float[WorkpieceVisual.SEGMENTS], curve =
            new float[WorkpieceVisual.SEGMENTS], lift =
            new float[WorkpieceVisual.SEGMENTS], progress = new float[WorkpieceVisual.SEGMENTS];
    public final float dish, length;

    private WorkpieceShape(WorkpieceVisual visual, float[] segmentProgress, boolean flipped) {
        this.visual = visual;
        int n = WorkpieceVisual.SEGMENTS;
        float total = 0, blend = 0;
        float[] segmentLength = new float[n];
        for (int i = 0; i < n; i++) {
            // Progress is eased with smoothstep, so 0.25 becomes 0.156 and 0.5 stays 0.5. blend
            // sums the eased values for the mean used by dish.
            float p = ease(segmentProgress[i]);
            progress[i] = p;
            blend += p;
            // Each segment's length blends on its own, so worked segments stretch while untouched
            // ones keep billet length.
            segmentLength[i] = lerp(visual.billetLength() / n, visual.length() / n, p);
            width[i] = lerp(visual.billetWidth(), visual.width()[i], p);
            thickness[i] = lerp(visual.billetThickness(), visual.thickness()[i], p);
            // Curve grows from zero with progress and changes sign when the piece is flipped.
            curve[i] = visual.curve()[i] * p * (flipped ? -1F : 1F);
            lift[i] = visual.lift()[i] * p;
            total += segmentLength[i];
        }
        length = total;
        // Boundaries start at -length/2, so the piece stays centred on x = 0 as it lengthens.
        x0[0] = -total / 2;
        for (int i = 0; i < n; i++) {
            x0[i + 1] = x0[i] + segmentLength[i];
        }
        // Dish depth scales with the mean eased progress; half the segments fully worked and the
        // rest untouched give half the visual's dish.
        dish = visual.dish() * blend / n;
        for (int i = 0; i < n; i++) {
            // Raising every segment by dish keeps the deepest point of the dished bottom (v = 0,
            // where dishAt returns dish) at the undished lift, while the edges rise by dish.
            lift[i] += dish;
        }
    }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    private static float ease(float t) { t = Math.max(0, Math.min(1, t)); return t * t * (3 - 2 * t); }

    /**
     * A blade model for the target, when one is returned, replaces the visual with its own
     * profile.
     */
    public static WorkpieceShape of(WorkpieceData piece) {
        WorkpieceVisual visual = WorkpieceVisuals.get(piece.process().profile.visual());
        BladeWorkpieceModel blade = BladeWorkpieceModel.get(piece.target(), visual);
        return of(blade == null ? visual : blade.profile(visual), piece.process());
    }

    public static WorkpieceShape of(WorkpieceVisual visual, @Nullable ProcessState state) {
        float[] seg = new float[WorkpieceVisual.SEGMENTS];
        if (state != null) {
            List<ProcessProfile.Operation> ops = state.profile.operations();
            // Each segment takes the mean progress (0..1000, scaled to 0..1) of the operations
            // whose u range covers its centre, so 600 and 200 give 0.4. A segment covered by no
            // operation uses the overall progress. A null state leaves all zeros, which is the
            // plain billet.
            for (int s = 0; s < seg.length; s++) {
                float u = (s + .5F) / seg.length, sum = 0;
                int count = 0;
                for (int i = 0; i < ops.size(); i++) {
                    ProcessProfile.Operation op = ops.get(i);
                    if (u >= op.u0() && u <= op.u1()) {
                        sum += state.progress(i) / 1000F;
                        count++;
                    }
                }
                seg[s] = count == 0 ? state.progress() / 1000F : sum / count;
            }
        }
        return new WorkpieceShape(visual, seg, state != null && state.flipped);
    }

    public static WorkpieceShape billet(WorkpieceVisual visual) {
        return new WorkpieceShape(visual, new float[WorkpieceVisual.SEGMENTS], false);
    }

    public static float visibleV(float v, boolean flipped) { return flipped ? -v : v; }
    /**
     * u = 1 would give index 12, so the index is clamped to the last segment.
     */
    public int segmentAt(float u) { return Math.max(0, Math.min(WorkpieceVisual.SEGMENTS - 1, (int) (u * WorkpieceVisual.SEGMENTS))); }

    /**
     * x is interpolated between boundaries and varies smoothly, while point takes z and y from the
     * single segment u falls in.
     */
    public float xAt(float u) {
        float scaled = Math.max(0, Math.min(1, u)) * WorkpieceVisual.SEGMENTS;
        int s = Math.min(WorkpieceVisual.SEGMENTS - 1, (int) scaled);
        float f = scaled - s;
        return x0[s] + (x0[s + 1] - x0[s]) * f;
    }

    public Vec3 point(float u, float v) {
        int s = segmentAt(u);
        float z = curve[s] + v * width[s];
        float y = lift[s] + thickness[s] - dishAt(v);
        return new Vec3(xAt(u), y, z);
    }

    public float dishAt(float v) {
        // Dish depth of 1-4v² sampled at the four strip edges and interpolated linearly,
        // matching the strips drawn for the top face.
        float t = Math.max(0, Math.min(4, (v + .5F) * 4));
        // For example, v = 0 gives t = 2, strip 2 and the full dish, while v = ±0.5 gives 0.
        int strip = Math.min(3, (int) t);
        float a = -.5F + strip / 4F, b = a + .25F;
        return dish * lerp(1 - 4 * a * a, 1 - 4 * b * b, t - strip);
    }

    /** Maps a local x/z position back to canonical u/v, or null when it lies off the piece. */
    public float @Nullable [] toCanonical(double x, double z) {
        // A 0.02 margin beyond either end still counts as on the piece.
        if (x < x0[0] - .02D || x > x0[WorkpieceVisual.SEGMENTS] + .02D) {
            return null;
        }
        for (int s = 0; s < WorkpieceVisual.SEGMENTS; s++) {
            // The first segment whose right boundary reaches x is chosen; the last segment also
            // takes x in the margin past the end.
            if (x <= x0[s + 1] || s == WorkpieceVisual.SEGMENTS - 1) {
                float span = x0[s + 1] - x0[s];
                float f = span <= 0 ? 0 : (float) ((x - x0[s]) / span);
                float u = (s + Math.max(0, Math.min(1, f))) / WorkpieceVisual.SEGMENTS;
                // Width is floored at 0.005 against division by zero. |v| up to 0.6 is accepted
                // and clamped to 0.5, so 0.55 returns 0.5.
                float v = (float) ((z - curve[s]) / Math.max(.005F, width[s]));
                return v < -.6F || v > .6F
                        ? null
                        : new float[] { Math.max(0, Math.min(1, u)), Math.max(-.5F, Math.min(.5F, v)) };
            }
        }
        return null;
    }

    public float maxThickness() {
        // Height of the highest top edge over all segments, with dish already in lift; never below
        // 0 because max starts at 0.
        float max = 0;
        for (int i = 0; i < thickness.length; i++) {
            max = Math.max(max, thickness[i] + lift[i]);
        }
        return max;
    }
}
