// Stand-in for playerAnimator's AbstractFadeModifier: blends from the animation that was playing
// (or the plain pose) into the one that follows, over a number of ticks.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.core.util.Vec3f;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractFadeModifier extends AbstractModifier {
    protected final int length;
    /**
     * Nothing in this stub increases time, so isFinished stays false for any positive length and
     * the blend never moves past (0 + tickDelta) / length; in playerAnimator, tick() adds one to
     * time each game tick.
     */
    protected int time;
    @Nullable
    protected IAnimation beginAnimation;

    protected AbstractFadeModifier(int length) {
        this.length = Math.max(0, length);
    }

    public void setBeginAnimation(@Nullable IAnimation beginAnimation) {
        this.beginAnimation = beginAnimation;
    }

    public boolean isFinished() {
        return time >= length;
    }

    /** Weight of the following animation at {@code progress} (0..1) through the fade. */
    protected abstract float getAlpha(String modelName, TransformType type, float progress);

    @Override
    public boolean isActive() {
        if (isFinished()) {
            return super.isActive();
        }
        return super.isActive() || (beginAnimation != null && beginAnimation.isActive());
    }

    @Override
    public void setupAnim(float tickDelta) {
        super.setupAnim(tickDelta);
        if (beginAnimation != null) {
            beginAnimation.setupAnim(tickDelta);
        }
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f to = super.get3DTransform(modelName, type, tickDelta, value0);
        if (isFinished() || length == 0) {
            return to;
        }
        Vec3f from = beginAnimation != null && beginAnimation.isActive()
                ? beginAnimation.get3DTransform(modelName, type, tickDelta, value0) : value0;
        float a = getAlpha(modelName, type, Math.min(1F, (time + tickDelta) / length));
        return new Vec3f(from.getX() + (to.getX() - from.getX()) * a,
                from.getY() + (to.getY() - from.getY()) * a,
                from.getZ() + (to.getZ() - from.getZ()) * a);
    }

    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length) {
            @Override
            protected float getAlpha(String modelName, TransformType type, float progress) {
                return ease.invoke(progress);
            }
        };
    }
}
