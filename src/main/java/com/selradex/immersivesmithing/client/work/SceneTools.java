package com.selradex.immersivesmithing.client.work;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selradex.immersivesmithing.client.presentation.geo.GeoClip;
import com.selradex.immersivesmithing.client.presentation.geo.SmithingToolModel;
import com.selradex.immersivesmithing.client.presentation.geo.ToolRenderContext;
import com.selradex.immersivesmithing.client.station.StationFocus;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.item.SmithingHammerItem;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.item.SmithingTongsItem;
import com.selradex.immersivesmithing.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Tool staging and the hammer swing animation.
 *
 * <p>The swing is a single timeline with phases: a wind-up, the blow, the hammer
 * held at contact until the server resolves the action, and a rebound. Motion is
 * sampled from the hammer's geo animation clip, with a built-in fallback curve when
 * no clip is available. The tongs are drawn in one fixed pose with a rig opening.
 */
public final class SceneTools {

    /**
     * Swing timeline in milliseconds: contact comes 180 ms after the strike starts, and the whole
     * animation runs 790 ms (110 + 70 + 450 + 160).
     */
    private static final long WIND_UP = 110;
    private static final long DOWN = 70;
    private static final long HOLD_MAX = 450;
    private static final long REBOUND = 160;

    @Nullable private static BlockPos strikePos;
    /**
     * Starts at -1 so no sequence matches before the first strike, since sent sequences start at
     * 1.
     */
    private static int strikeSeq = -1;
    private static double strikeStart;
    private static Vec3 strikePoint = Vec3.f_82478_;
    /**
     * -1 means not yet resolved; any value of zero or more is the time the resolve arrived.
     */
    private static double resolvedAt = -1;
    private static boolean heavy;
    /** Clip tick at which the hammer touches the work. */
    private static final double CONTACT_TICK = 3.6;

    /** Begins a swing toward {@code world}. */
    public static void strike(BlockPos pos, int seq, Vec3 world, boolean heavyBlow) {
        // Stored as an immutable copy so that a mutable position passed in cannot later move the
        // swing.
        strikePos = pos.m_7949_();
        strikeSeq = seq;
        strikeStart = WorkEffects.nowMillis();
        strikePoint = world;
        resolvedAt = -1;
        heavy = heavyBlow;

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // Swings the main hand only when it holds a hammer. Otherwise the off hand swings,
            // even if that hand holds no hammer.
            player.m_6674_(player.m_21205_().m_41720_() instanceof SmithingHammerItem
                    ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
        }
    }

    /** The server has resolved this action — the swing may ease out. */
    public static void resolve(int seq) {
        // Only the first resolve for the current strike counts. Stale or repeated sequences are
        // ignored.
        if (seq == strikeSeq && resolvedAt < 0) {
            resolvedAt = WorkEffects.nowMillis();
        }
    }

    /**
     * True only for the most recent strike's sequence. Resolving does not clear it.
     */
    public static boolean pending(int seq) { return seq == strikeSeq; }

    /**
     * How long until the hammer should reach the work. Zero once the blow has
     * landed or for any other sequence.
     */
    public static double millisUntilImpact(int seq) {
        if (seq != strikeSeq) return 0;
        // Impact lands 180 ms after strikeStart, so 50 ms in this returns 130.
        return Math.max(0, strikeStart + WIND_UP + DOWN - WorkEffects.nowMillis());
    }

    /**
     * Draws the hammer over the work while the player is focused on the station.
     */
    public static void renderHammer(PoseStack pose, MultiBufferSource buffers, BlockPos pos, int light) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || !StationFocus.focusedOn(pos)) return;

        ItemStack hammer = hammer(player);
        if (hammer.m_41619_()) return;

        float swing;
        Vec3 target;
        WorkTargets.Target aim = StationFocus.target(pos);
        double now = WorkEffects.nowMillis();
        // Outside the 790 ms window, or at another station, the hammer falls back to the resting
        // pose or is not drawn.
        boolean animated = strikePos != null && strikePos.equals(pos)
                && (now - strikeStart) < WIND_UP + DOWN + HOLD_MAX + REBOUND;

        if (animated) {
            target = strikePoint;
            double t = now - strikeStart;
            double since = t - WIND_UP - DOWN - HOLD_MAX;

            // Plays the clip up to contact, holds there until the server resolves
            // (or the hold runs out), then plays on from the contact tick.
            double clipTick;
            if (t < WIND_UP + DOWN) {
                // At 50 ms per clip tick, contact at 180 ms gives tick 3.6, which matches
                // CONTACT_TICK.
                clipTick = t / 50.0;
            } else if (resolvedAt < 0 && t < WIND_UP + DOWN + HOLD_MAX) {
                clipTick = CONTACT_TICK;
            } else {
                // Time counts from the later of the resolve and contact. A resolve that arrives
                // before contact still lets the blow finish before the rebound plays.
                double afterResolve = resolvedAt < 0 ? since : now - Math.max(resolvedAt, strikeStart + WIND_UP + DOWN);
                clipTick = CONTACT_TICK + afterResolve / 50.0;
            }

            swing = swingAt(clipTick, t, since(t, now));
            // Reduced motion drops the wind-up lift.
            if (ClientConfig.get(ClientConfig.REDUCED_MOTION)) swing = Math.max(0, swing);
        } else if (aim != null && aim.kind() == WorkTargets.Kind.OPERATION) {
            target = aim.world();
            swing = 0f;
        } else {
            return;
        }

        Vec3 local = target.m_82492_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        Vec3 camera = mc.f_91063_.m_109153_().m_90583_().m_82492_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());

        // Face the hammer from the work toward the camera, offset to the side while raised.
        double dx = camera.f_82479_ - local.f_82479_;
        double dz = camera.f_82481_ - local.f_82481_;
        double run = Math.sqrt(dx * dx + dz * dz);
        // When the camera is straight above the work the direction is zero-length. Facing +Z
        // avoids dividing by zero.
        if (run < 0.001) { dx = 0; dz = 1; run = 1; }
        double yaw = Math.atan2(dx, dz);
        // The sideways offset is full (0.22) while the hammer is raised or lifted and shrinks to 0
        // at contact (swing 1).
        float side = 1f - Math.max(0f, swing);

        pose.m_85836_();
        pose.m_85837_(local.f_82479_ + dz / run * 0.22 * side, local.f_82480_ + 0.025 + 0.18 * (1 - swing),
                local.f_82481_ - dx / run * 0.22 * side);
        pose.m_252781_(Axis.f_252436_.m_252961_((float) yaw));
        // Tilts -25° at rest, rising to -90° at contact (swing 1).
        pose.m_252781_(Axis.f_252529_.m_252977_(-25f - 65f * swing));
        pose.m_252781_(Axis.f_252403_.m_252977_(45f));
        pose.m_85841_(0.32f, 0.32f, 0.32f);
        pose.m_252880_(-0.125f, -0.1875f, 0f);
        mc.m_91291_().m_269128_(hammer, ItemDisplayContext.NONE, light,
                OverlayTexture.f_118083_, pose, buffers, mc.f_91073_, 0);
        pose.m_85849_();
    }

    private static final ResourceLocation HAMMER_CLIPS =
            com.selradex.immersivesmithing.client.presentation.geo.SmithingToolModel.HAMMER_ANIMATIONS;

    private static double since(double t, double now) {
        return resolvedAt < 0 ? t - WIND_UP - DOWN - HOLD_MAX : now - Math.max(resolvedAt, strikeStart + WIND_UP + DOWN);
    }

    /**
     * Reads the swing from the hammer's own animation clip at {@code clipTick}.
     */
    private static float swingAt(double clipTick, double t, double since) {
        double[] rotation = com.selradex.immersivesmithing.client.presentation.geo.GeoClip
                .sample(HAMMER_CLIPS, heavy ? "strike_heavy" : "strike_light", "root", "rotation", clipTick);
        if (rotation != null) {
            // Root rotation in radians is turned into a fraction of 90°: π/2 gives swing 1.
            // Negative values are the wind-up lift.
            return (float) (java.lang.Math.toDegrees(rotation[0]) / 90.0);
        }

        // Without a clip: a wind-up, the blow, a hold until resolved, and a rebound.
        float lift = heavy ? 0.6f : 0.4f;
        if (t < WIND_UP) return -smooth((float) (t / WIND_UP)) * lift;
        if (t < WIND_UP + DOWN) return -lift + (1f + lift) * smooth((float) ((t - WIND_UP) / DOWN));
        if (resolvedAt < 0 && t < WIND_UP + DOWN + HOLD_MAX) return 1f;
        return 1f - smooth((float) Math.min(1.0, since / REBOUND));
    }

    private static float smooth(float t) {
        // Smoothstep clamped to [0, 1]. For example, 0.25 gives 0.15625 and 0.5 gives 0.5.
        t = Math.max(0f, Math.min(1f, t));
        return t * t * (3f - 2f * t);
    }

    private static ItemStack hammer(LocalPlayer player) {
        // The main hand is checked before the off hand, so its hammer wins when both hands hold
        // one.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            if (held.m_41720_() instanceof SmithingHammerItem) return held;
        }
        return ItemStack.f_41583_;
    }

    public static void renderTongs(PoseStack pose, MultiBufferSource buffers, double x, double y, double z, int light) {
        renderTongs(pose, buffers, x, y, z, light, 1.5f);
    }

    /**
     * Draws the tongs at the given position with the rig jaws set to {@code opening}.
     * Uses the held tongs' item if the player has one, otherwise iron tongs.
     */
    public static void renderTongs(PoseStack pose, MultiBufferSource buffers, double x, double y, double z, int light,
                                   float opening) {
        Minecraft mc = Minecraft.m_91087_();
        // Iron tongs are drawn when neither hand holds tongs, or when there is no player.
        ItemStack stack = new ItemStack(ModItems.tongs(SmithingTier.IRON));
        if (mc.f_91074_ != null) {
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack held = mc.f_91074_.m_21120_(hand);
                if (held.m_41720_() instanceof SmithingTongsItem) {
                    // Only the item is copied, so the drawn stack has count 1 and none of the held
                    // stack's data.
                    stack = new ItemStack(held.m_41720_());
                    break;
                }
            }
        }

        pose.m_85836_();
        pose.m_85837_(x, y, z);
        pose.m_252781_(Axis.f_252436_.m_252977_(90f));
        pose.m_252781_(Axis.f_252529_.m_252977_(155f));
        pose.m_252781_(Axis.f_252403_.m_252977_(45f));
        pose.m_85841_(0.4f, 0.4f, 0.4f);
        pose.m_85837_(-0.21875, -0.21875, 0.0);
        // The lambda needs an effectively final copy because stack may be reassigned above.
        ItemStack drawn = stack;
        com.selradex.immersivesmithing.client.presentation.geo.ToolRenderContext.withRig(opening,
                () -> mc.m_91291_().m_269128_(drawn, ItemDisplayContext.NONE, light,
                        OverlayTexture.f_118083_, pose, buffers, mc.f_91073_, 0));
        pose.m_85849_();
    }

    private SceneTools() {}
}
