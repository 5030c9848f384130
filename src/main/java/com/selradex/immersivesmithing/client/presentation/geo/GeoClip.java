/*
 * Writes baked GeckoLib keyframe data onto a model's bones. Callers reset bones with rest and then
 * layer clips with apply, because apply adds rotation and position to whatever the bones already
 * hold and scales their current scale. Clips come from find, which reads GeckoLib's baked cache
 * and logs each missing animations-and-clip pair once through the shared REPORTED set until
 * reloaded clears it. Sampling goes from a clip to a bone's channel, then to each axis, where axis
 * walks the keyframes one after another to reach the tick.
 */
package com.selradex.immersivesmithing.client.presentation.geo;

import com.eliotlash.mclib.math.IValue;
import com.selradex.immersivesmithing.ImmersiveSmithing;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.EasingType;
import software.bernie.geckolib.core.keyframe.AnimationPoint;
import software.bernie.geckolib.core.keyframe.BoneAnimation;
import software.bernie.geckolib.core.keyframe.Keyframe;
import software.bernie.geckolib.core.keyframe.KeyframeStack;
import software.bernie.geckolib.core.state.BoneSnapshot;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * Samples baked GeckoLib clips onto the bones of a model. A missing bone or clip
 * costs that motion, never the model; each missing clip is logged once.
 */
public final class GeoClip {

    /**
     * Keys are the animation location and clip name joined by "#"; add returns false for a pair
     * already seen, so each miss is logged only once.
     */
    private static final Set<String> REPORTED = new HashSet<>();

    private GeoClip() {
    }

    /**
     * Restores bones to their baked rest snapshot and clears any JSON {@code hidden}
     * flag.
     */
    public static void rest(final BakedGeoModel model, final String... bones) {
        // Names with no bone in the model are skipped without error.
        for (String name : bones) {
            Optional<GeoBone> found = model.getBone(name);
            if (found.isEmpty()) {
                continue;
            }
            BoneSnapshot rest = found.get().getInitialSnapshot();
            found.get().setRotX(rest.getRotX());
            found.get().setRotY(rest.getRotY());
            found.get().setRotZ(rest.getRotZ());
            found.get().setPosX(rest.getOffsetX());
            found.get().setPosY(rest.getOffsetY());
            found.get().setPosZ(rest.getOffsetZ());
            found.get().setScaleX(rest.getScaleX());
            found.get().setScaleY(rest.getScaleY());
            found.get().setScaleZ(rest.getScaleZ());
            found.get().setHidden(false);
        }
    }

    /** Plays one clip's transforms additively, scaled by {@code weight}, at {@code tick}. */
    public static boolean apply(final BakedGeoModel model, final ResourceLocation animations,
            final String clip, final double tick, final float weight, final boolean loop) {
        Animation animation = find(animations, clip);
        // A clip that exists but has zero or negative weight changes nothing and still reports
        // true; false means only that the clip is missing.
        if (animation == null || weight <= 0) {
            return animation != null;
        }
        // The floor keeps the modulo below from dividing by a zero-length clip.
        double length = Math.max(0.001, animation.length());
        // Looping wraps into the range 0 to length even for negative ticks: with length 20, tick
        // -5 gives ((-5 % 20) + 20) % 20 = 15 and tick 45 gives 5. Without looping the tick is
        // clamped, so a tick of 45 holds the clip's final pose.
        double t = loop ? ((tick % length) + length) % length : Math.max(0, Math.min(length, tick));
        for (BoneAnimation bone : animation.boneAnimations()) {
            Optional<GeoBone> found = model.getBone(bone.boneName());
            if (found.isEmpty()) {
                continue;
            }
            GeoBone target = found.get();
            double[] rot = sample(bone.rotationKeyFrames(), t);
            if (rot != null) {
                // Rotation and position are offsets added on top of the current pose, scaled by
                // weight.
                target.setRotX(target.getRotX() + (float) rot[0] * weight);
                target.setRotY(target.getRotY() + (float) rot[1] * weight);
                target.setRotZ(target.getRotZ() + (float) rot[2] * weight);
            }
            double[] pos = sample(bone.positionKeyFrames(), t);
            if (pos != null) {
                target.setPosX(target.getPosX() + (float) pos[0] * weight);
                target.setPosY(target.getPosY() + (float) pos[1] * weight);
                target.setPosZ(target.getPosZ() + (float) pos[2] * weight);
            }
            double[] scale = sample(bone.scaleKeyFrames(), t);
            if (scale != null) {
                // Scale multiplies instead: with current 1, sampled 2 and weight 0.5, the bone
                // ends at 1 + (2 - 1) * 0.5 = 1.5.
                target.setScaleX(lerp(target.getScaleX(), (float) scale[0] * target.getScaleX(), weight));
                target.setScaleY(lerp(target.getScaleY(), (float) scale[1] * target.getScaleY(), weight));
                target.setScaleZ(lerp(target.getScaleZ(), (float) scale[2] * target.getScaleZ(), weight));
            }
        }
        return true;
    }

    /** Samples one channel of one bone's keyframes; null when the bone carries none there. */
    @Nullable
    public static double[] sample(final ResourceLocation animations, final String clip, final String bone,
            final String channel, final double tick) {
        Animation animation = find(animations, clip);
        if (animation == null) {
            return null;
        }
        // This path never loops; ticks past the end hold the last pose.
        double t = Math.max(0, Math.min(animation.length(), tick));
        for (BoneAnimation candidate : animation.boneAnimations()) {
            // Only the first bone animation with this name is read.
            if (!candidate.boneName().equals(bone)) {
                continue;
            }
            // Any channel name other than position or scale reads rotation.
            KeyframeStack<Keyframe<IValue>> stack = switch (channel) {
                case "position" -> candidate.positionKeyFrames();
                case "scale" -> candidate.scaleKeyFrames();
                default -> candidate.rotationKeyFrames();
            };
            return sample(stack, t);
        }
        return null;
    }

    /** The clip's baked length in ticks, or zero when it is missing. */
    public static double length(final ResourceLocation animations, final String clip) {
        Animation animation = find(animations, clip);
        // A missing clip also goes through find, so it is logged once.
        return animation == null ? 0 : animation.length();
    }

    @Nullable
    public static Animation find(final ResourceLocation animations, final String clip) {
        BakedAnimations bakedSet = GeckoLibCache.getBakedAnimations().get(animations);
        Animation animation = bakedSet == null ? null : bakedSet.getAnimation(clip);
        if (animation == null && REPORTED.add(animations + "#" + clip)) {
            ImmersiveSmithing.LOGGER.error("GeckoLib clip {} in {} is missing; that motion stays at rest",
                    clip, animations);
        }
        return animation;
    }

    /** Forgets the reported misses so missing clips are logged again. */
    public static void reloaded() {
        REPORTED.clear();
    }

    @Nullable
    private static double[] sample(final KeyframeStack<Keyframe<IValue>> stack, final double tick) {
        // Null only when all three axes are empty; a single empty axis among filled ones samples
        // as 0.
        if (stack == null || (stack.xKeyframes().isEmpty() && stack.yKeyframes().isEmpty()
                && stack.zKeyframes().isEmpty())) {
            return null;
        }
        return new double[]{
                axis(stack.xKeyframes(), tick),
                axis(stack.yKeyframes(), tick),
                axis(stack.zKeyframes(), tick)
        };
    }

    /** Interpolates one axis at {@code tick}, with the keyframe's easing. */
    private static double axis(final List<Keyframe<IValue>> frames, final double tick) {
        if (frames.isEmpty()) {
            return 0;
        }
        // Subtracts each frame's length until the tick falls inside a frame. With frame lengths 10
        // and 10, tick 15 skips the first frame and lands 5 into the second.
        double remaining = tick;
        for (Keyframe<IValue> frame : frames) {
            // The last frame is always taken, so a tick past the end clamps there: with the same
            // frames, tick 30 leaves 20 remaining, which is capped to 10, the end of the last
            // frame.
            if (!(remaining <= frame.length()) && frame != frames.get(frames.size() - 1)) {
                remaining -= frame.length();
                continue;
            }
            double startValue = frame.startValue().get();
            double endValue = frame.endValue().get();
            // A zero-length frame jumps to its end value without interpolating over zero time.
            if (frame.length() <= 0) {
                return endValue;
            }
            double elapsed = Math.min(remaining, frame.length());
            // A null override leaves the easing to the keyframe itself.
            return EasingType.lerpWithOverride(
                    new AnimationPoint(frame, elapsed, frame.length(), startValue, endValue), null);
        }
        return frames.get(frames.size() - 1).endValue().get();
    }

    /**
     * Linear blend: t of 0 gives a, t of 1 gives b.
     */
    private static float lerp(final float a, final float b, final float t) {
        return a + (b - a) * t;
    }
}
