// Stand-in for playerAnimator's KeyframeAnimationPlayer: plays one KeyframeAnimation tick by tick.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int currentTick;
    private boolean isRunning = true;
    private float tickDelta;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;

    public KeyframeAnimationPlayer(KeyframeAnimation animation, int t) {
        this.data = animation;
        this.currentTick = t;
    }

    public KeyframeAnimationPlayer setFirstPersonMode(FirstPersonMode mode) {
        this.firstPersonMode = mode;
        return this;
    }

    @Override
    public boolean isActive() {
        return isRunning && (data.isInfinite || currentTick <= data.stopTick);
    }

    /**
     * Nothing here advances currentTick, whereas playerAnimator's player moves it forward in
     * tick().
     */
    @Override
    public void setupAnim(float tickDelta) {
        this.tickDelta = tickDelta;
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        float t = currentTick + tickDelta;
        String a;
        String b;
        String c;
        if (type == TransformType.POSITION) {
            a = "x";
            b = "y";
            c = "z";
        } else if (type == TransformType.ROTATION) {
            a = "pitch";
            b = "yaw";
            c = "roll";
        } else {
            return value0;
        }
        // Adds data's offsets at the fractional tick onto value0, whereas playerAnimator
        // interpolates keyframes and uses them in place of value0.
        return new Vec3f(value0.getX() + data.offset(modelName, a, t),
                value0.getY() + data.offset(modelName, b, t),
                value0.getZ() + data.offset(modelName, c, t));
    }
}
