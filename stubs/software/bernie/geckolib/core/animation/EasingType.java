// Stand-in for GeckoLib 4's EasingType: maps 0..1 progress to eased progress and interpolates a point.
package software.bernie.geckolib.core.animation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.keyframe.AnimationPoint;

@FunctionalInterface
public interface EasingType {
    /** Eased progress for linear progress {@code t} in 0..1. */
    double ease(double t);

    EasingType LINEAR = t -> t;
    EasingType STEP = t -> t < 1 ? 0 : 1;
    EasingType EASE_IN_SINE = t -> 1 - Math.cos(t * Math.PI / 2);
    EasingType EASE_OUT_SINE = t -> Math.sin(t * Math.PI / 2);
    EasingType EASE_IN_OUT_SINE = t -> -(Math.cos(Math.PI * t) - 1) / 2;
    EasingType EASE_IN_QUAD = t -> t * t;
    EasingType EASE_OUT_QUAD = t -> 1 - (1 - t) * (1 - t);
    EasingType EASE_IN_OUT_QUAD = t -> t < 0.5 ? 2 * t * t : 1 - Math.pow(-2 * t + 2, 2) / 2;
    EasingType EASE_IN_CUBIC = t -> t * t * t;
    EasingType EASE_OUT_CUBIC = t -> 1 - Math.pow(1 - t, 3);
    EasingType EASE_IN_OUT_CUBIC = t -> t < 0.5 ? 4 * t * t * t : 1 - Math.pow(-2 * t + 2, 3) / 2;

    /** Interpolates the point's start and end values, with its keyframe's easing unless overridden. */
    static double lerpWithOverride(AnimationPoint point, @Nullable EasingType override) {
        EasingType easing = override;
        if (easing == null) {
            easing = point.keyFrame() == null || point.keyFrame().easingType() == null
                    ? LINEAR : point.keyFrame().easingType();
        }
        double t = point.transitionLength() <= 0 ? 1 : point.currentTick() / point.transitionLength();
        t = Math.max(0, Math.min(1, t));
        double eased = easing.ease(t);
        return point.animationStartValue() + (point.animationEndValue() - point.animationStartValue()) * eased;
    }
}
