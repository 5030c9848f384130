// Stand-in for playerAnimator's AnimationStack: a player's layers, lower priority applied first.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Unlike playerAnimator's AnimationStack, this stub has no removeLayer, so a layer stays in the
 * stack once it is added.
 */
public class AnimationStack implements IAnimation {
    private record Entry(int priority, IAnimation layer) {}

    private final List<Entry> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(new Entry(priority, layer));
        layers.sort(Comparator.comparingInt(Entry::priority));
    }

    @Override
    public boolean isActive() {
        return layers.stream().anyMatch(e -> e.layer().isActive());
    }

    @Override
    public void setupAnim(float tickDelta) {
        for (Entry e : layers) {
            if (e.layer().isActive()) {
                e.layer().setupAnim(tickDelta);
            }
        }
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f value = value0;
        for (Entry e : layers) {
            if (e.layer().isActive()) {
                value = e.layer().get3DTransform(modelName, type, tickDelta, value);
            }
        }
        return value;
    }
}
