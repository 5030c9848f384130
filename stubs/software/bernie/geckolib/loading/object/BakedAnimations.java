// Stand-in for GeckoLib 4's BakedAnimations: one animation file's clips by name.
package software.bernie.geckolib.loading.object;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.animation.Animation;

public record BakedAnimations(Map<String, Animation> animations) {
    @Nullable
    public Animation getAnimation(String name) {
        return animations.get(name);
    }
}
