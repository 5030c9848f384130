// Stand-in for GeckoLib 4's GeoAnimatable: only the members this mod calls or overrides.
package software.bernie.geckolib.core.animatable;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;

public interface GeoAnimatable {
    /** Adds this animatable's controllers; called once per new manager. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The animation clock for this object, in ticks. */
    default double getTick(Object object) {
        // A fixed 0 in this stub, so the clock never moves; GeckoLib leaves getTick abstract here.
        return 0;
    }
}
