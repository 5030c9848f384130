// Stand-in for GeckoLib 4's baked Animation: a named clip with its length in ticks and bone tracks.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.keyframe.BoneAnimation;

/**
 * GeckoLib's record also holds the loop type and keyframe events.
 */
public record Animation(String name, double length, BoneAnimation[] boneAnimations) {
}
