// Stand-in for GeckoLib 4's KeyframeStack: the x, y and z keyframe lists of one channel.
package software.bernie.geckolib.core.keyframe;

import java.util.List;

public record KeyframeStack<T extends Keyframe<?>>(List<T> xKeyframes, List<T> yKeyframes, List<T> zKeyframes) {
}
