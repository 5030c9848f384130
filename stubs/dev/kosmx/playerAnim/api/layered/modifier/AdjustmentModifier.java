// Stand-in for playerAnimator's AdjustmentModifier: adds a per-part rotation and offset on top.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Optional;
import java.util.function.Function;

public class AdjustmentModifier extends AbstractModifier {
    /** A rotation and an offset added to one part. */
    public static final class PartModifier {
        private final Vec3f rotation;
        private final Vec3f offset;

        public PartModifier(Vec3f rotation, Vec3f offset) {
            this.rotation = rotation;
            this.offset = offset;
        }

        public Vec3f getRotation() {
            return rotation;
        }

        public Vec3f getOffset() {
            return offset;
        }
    }

    public boolean enabled = true;
    protected final Function<String, Optional<PartModifier>> source;

    public AdjustmentModifier(Function<String, Optional<PartModifier>> source) {
        this.source = source;
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f base = super.get3DTransform(modelName, type, tickDelta, value0);
        if (!enabled || (type != TransformType.ROTATION && type != TransformType.POSITION)) {
            return base;
        }
        Optional<PartModifier> modifier = source.apply(modelName);
        if (modifier.isEmpty()) {
            return base;
        }
        // Unlike playerAnimator, which fades the adjustment in and out, this stub always adds the
        // full rotation or offset at once.
        return base.add(type == TransformType.ROTATION ? modifier.get().getRotation() : modifier.get().getOffset());
    }
}
