// Stand-in for GeckoLib 4's AnimationState: the per-frame values handed to models and handlers.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.DataTicket;

public class AnimationState<T extends GeoAnimatable> {
    private final float partialTick;
    private final Map<DataTicket<?>, Object> extraData = new HashMap<>();

    /**
     * Only the partial tick is kept here; GeckoLib stores the animatable, limb swing and moving
     * flag for handlers to read.
     */
    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving) {
        this.partialTick = partialTick;
    }

    public float getPartialTick() {
        return partialTick;
    }

    @SuppressWarnings("unchecked")
    public <D> D getData(DataTicket<D> ticket) {
        return (D) extraData.get(ticket);
    }

    public <D> void setData(DataTicket<D> ticket, D data) {
        extraData.put(ticket, data);
    }
}
