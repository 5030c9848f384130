// Stand-in for playerAnimator's AnimationApplier: writes an animation's transforms onto model parts.
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraft.client.model.geom.ModelPart;

public class AnimationApplier {
    private final IAnimation animation;
    private float tickDelta;

    public AnimationApplier(IAnimation animation) {
        this.animation = animation;
    }

    public void setTickDelta(float tickDelta) {
        this.tickDelta = tickDelta;
    }

    /** Sets the part's position and all three rotation axes from the animation. */
    public void updatePart(String partName, ModelPart part) {
        if (!animation.isActive()) {
            return;
        }
        // Only position and rotation are written here; playerAnimator's applier also bends the
        // part from its BEND transform.
        Vec3f pos = animation.get3DTransform(partName, TransformType.POSITION, tickDelta,
                new Vec3f(part.f_104200_, part.f_104201_, part.f_104202_));
        part.f_104200_ = pos.getX();
        part.f_104201_ = pos.getY();
        part.f_104202_ = pos.getZ();
        Vec3f rot = animation.get3DTransform(partName, TransformType.ROTATION, tickDelta,
                new Vec3f(part.f_104203_, part.f_104204_, part.f_104205_));
        part.f_104203_ = rot.getX();
        part.f_104204_ = rot.getY();
        part.f_104205_ = rot.getZ();
    }
}
