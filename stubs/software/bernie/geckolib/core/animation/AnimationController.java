// Stand-in for GeckoLib 4's AnimationController: a named handler that decides whether to play.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    private PlayState lastState = PlayState.STOP;

    /**
     * The animatable and transition time are dropped here; GeckoLib keeps them and uses the
     * transition ticks to blend between animations.
     */
    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.name = name;
        this.stateHandler = handler;
    }

    public String getName() {
        return name;
    }

    /** Runs the handler once and keeps its answer. */
    public PlayState process(AnimationState<T> state) {
        lastState = stateHandler.handle(state);
        return lastState;
    }
}
