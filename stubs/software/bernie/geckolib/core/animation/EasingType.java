// Stand-in for GeckoLib 4's EasingType: maps 0..1 progress to eased progress and interpolates a point.
package software.bernie.geckolib.core.animation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.keyframe.AnimationPoint;

@FunctionalInterface
public interface EasingType {
    /** Eased progress for linear progress {@code t} in 0..1. */
    double ease(double t);

    EasingType LINEAR = t -> t;

    /** Interpolates the point's start and end values, with its keyframe's easing unless overridden. */
    static double lerpWithOverride(AnimationPoint point, @Nullable EasingType override) {
        EasingType easing = override;
        if (easing == null) {
            easing = point.keyFrame() == null || point.keyFrame().easingType() == null
                    ? LINEAR : point.keyFrame().easingType();
        }
        double t = point.transitionLength() <= 0 ? 1 : point.currentTick() / point.transitionLength();
        t = Math.max(0, Math.min(1, t));
        // The keyframe's easing arguments are not read here; GeckoLib passes the first of them to
        // the easing it builds.
        double eased = easing.ease(t);
        return point.animationStartValue() + (point.animationEndValue() - point.animationStartValue()) * eased;
    }
}
