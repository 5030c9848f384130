// Stand-in for GeckoLib 4's AnimationPoint: where a tick falls inside one keyframe.
package software.bernie.geckolib.core.keyframe;

public record AnimationPoint(Keyframe<?> keyFrame, double currentTick, double transitionLength,
                             double animationStartValue, double animationEndValue) {
}
