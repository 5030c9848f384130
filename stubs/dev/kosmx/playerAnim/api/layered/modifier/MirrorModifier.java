// Stand-in for playerAnimator's MirrorModifier: swaps left and right and mirrors across the body.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

public class MirrorModifier extends AbstractModifier {
    private boolean enabled;

    public MirrorModifier(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        if (!enabled) {
            return super.get3DTransform(modelName, type, tickDelta, value0);
        }
        String other = mirrorName(modelName);
        Vec3f result = super.get3DTransform(other, type, tickDelta, mirror(type, value0));
        return mirror(type, result);
    }

    private static Vec3f mirror(TransformType type, Vec3f v) {
        return switch (type) {
            case POSITION -> new Vec3f(-v.getX(), v.getY(), v.getZ());
            case ROTATION -> new Vec3f(v.getX(), -v.getY(), -v.getZ());
            // Other types such as BEND pass through unchanged here, while playerAnimator's
            // MirrorModifier also negates the bend's Y.
            default -> v;
        };
    }

    static String mirrorName(String name) {
        if (name.startsWith("left")) {
            return "right" + name.substring(4);
        }
        if (name.startsWith("right")) {
            return "left" + name.substring(5);
        }
        return name;
    }
}
