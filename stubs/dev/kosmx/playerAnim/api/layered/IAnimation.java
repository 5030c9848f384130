// Stand-in for playerAnimator's IAnimation: something that transforms body parts while active.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

public interface IAnimation {
    boolean isActive();

    /** Called once per frame before the parts are read. */
    void setupAnim(float tickDelta);

    /** The transform of {@code modelName}, starting from its current value {@code value0}. */
    Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0);
}
