package com.selradex.immersivesmithing.client.station;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Pointer-to-ray unprojection and world-to-screen projection, using the matrices captured at the
 * render-level stage.
 */
public final class ViewRay {
    /** projection * view: clip = forward * (point - camera). */
    private static final Matrix4f FORWARD = new Matrix4f();
    private static final Matrix4f INVERSE = new Matrix4f();

    private static Vec3 origin = Vec3.f_82478_;
    private static boolean valid;

    /** Capture this frame's matrices and camera position. */
    static void capture(RenderLevelStageEvent event) {
        FORWARD.set(event.getProjectionMatrix()).mul(event.getPoseStack().m_85850_().m_252922_());
        // A near-singular matrix cannot be inverted reliably; while false, through and toScreen
        // return null until the next capture.
        valid = Math.abs(FORWARD.determinant()) > 1.0e-12;
        // INVERSE is refreshed only while valid, so it can hold an older frame's inverse; every
        // reader checks valid first.
        if (valid) INVERSE.set(FORWARD).invert();
        origin = event.getCamera().m_90583_();
    }

    /** The camera position those matrices were captured at. */
    public static Vec3 origin() {
        return origin;
    }

    /**
     * GUI pixel (origin top-left) to a world-space unit ray, or null off a degenerate view.
     */
    @Nullable
    public static Vec3 through(double guiX, double guiY) {
        if (!valid) return null;
        Window window = Minecraft.m_91087_().m_91268_();
        // GUI pixels to normalized coordinates in -1..1, with y flipped because the GUI origin is
        // top-left. On a 400-wide GUI, x=300 gives 0.5. Math.max guards a zero-sized window.
        float x = (float) (2.0 * guiX / Math.max(1, window.m_85445_()) - 1.0);
        float y = (float) (1.0 - 2.0 * guiY / Math.max(1, window.m_85446_()));
        // Unprojecting the near (-1) and far (+1) depth planes gives two points on the pointer's
        // ray; their difference is its direction.
        Vector4f near = new Vector4f(x, y, -1.0f, 1.0f).mul(INVERSE);
        Vector4f far = new Vector4f(x, y, 1.0f, 1.0f).mul(INVERSE);
        // A w near zero would divide to infinity, so there is no usable ray.
        if (Math.abs(near.w) < 1.0e-9 || Math.abs(far.w) < 1.0e-9) return null;
        Vec3 a = new Vec3(near.x / near.w, near.y / near.w, near.z / near.w);
        Vec3 b = new Vec3(far.x / far.w, far.y / far.w, far.z / far.w);
        Vec3 dir = b.m_82546_(a);
        return dir.m_82556_() < 1.0e-12 ? null : dir.m_82541_();
    }

    /**
     * The inverse of {@link #through}: the GUI pixel {@code world} lands on under this frame's
     * matrices, or null behind the eye / when they are degenerate.
     */
    @Nullable
    public static double[] toScreen(Vec3 world) {
        if (!valid) return null;
        // FORWARD maps camera-relative points, so the captured origin is subtracted first.
        Vec3 rel = world.m_82546_(origin);
        Vector4f clip = new Vector4f((float) rel.f_82479_, (float) rel.f_82480_, (float) rel.f_82481_, 1.0f).mul(FORWARD);
        // Zero or negative w means behind the eye; tiny positive w is also rejected because it
        // would blow up the coordinates.
        if (clip.w < 1.0e-6) return null;
        Window window = Minecraft.m_91087_().m_91268_();
        return new double[]{
                (clip.x / clip.w + 1.0) / 2.0 * window.m_85445_(),
                (1.0 - clip.y / clip.w) / 2.0 * window.m_85446_()
        };
    }

    /** The ray through the mouse position, scaled down to GUI space. */
    @Nullable
    public static Vec3 throughPointer() {
        Minecraft mc = Minecraft.m_91087_();
        Window window = mc.m_91268_();
        // Converts window pixels to GUI pixels. A 1920-wide window at a 480-wide GUI maps mouse x
        // 960 to 240.
        double guiX = mc.f_91067_.m_91589_() * window.m_85445_() / Math.max(1, window.m_85443_());
        double guiY = mc.f_91067_.m_91594_() * window.m_85446_() / Math.max(1, window.m_85444_());
        return through(guiX, guiY);
    }

    static void reset() {
        valid = false;
    }

    private ViewRay() {
    }
}
