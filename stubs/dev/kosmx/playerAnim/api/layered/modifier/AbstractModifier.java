// Stand-in for playerAnimator's AbstractModifier: wraps the next animation in a layer's chain.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import org.jetbrains.annotations.Nullable;

/**
 * Unlike playerAnimator, this stub has no tick method, so a wrapped animation gets no per-tick
 * call through it.
 */
public abstract class AbstractModifier implements IAnimation {
    @Nullable
    protected IAnimation anim;

    public void setAnim(@Nullable IAnimation anim) {
        this.anim = anim;
    }

    @Override
    public boolean isActive() {
        return anim != null && anim.isActive();
    }

    @Override
    public void setupAnim(float tickDelta) {
        if (anim != null) {
            anim.setupAnim(tickDelta);
        }
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        return anim != null && anim.isActive() ? anim.get3DTransform(modelName, type, tickDelta, value0) : value0;
    }
}
