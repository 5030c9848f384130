// Stand-in for GeckoLib 4's Keyframe: a span of ticks from a start value to an end value.
package software.bernie.geckolib.core.keyframe;

import com.eliotlash.mclib.math.IValue;

import java.util.List;

import software.bernie.geckolib.core.animation.EasingType;

public record Keyframe<T extends IValue>(double length, T startValue, T endValue, EasingType easingType,
                                         List<T> easingArgs) {
}
