// Stand-in for GeckoLib 4's DataTicket: a typed key for AnimationState data.
package software.bernie.geckolib.core.object;

public class DataTicket<D> {
    private final String id;

    /**
     * The type is dropped and tickets compare by identity here; GeckoLib's tickets compare by id
     * and type.
     */
    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "DataTicket[" + id + "]";
    }
}
