// Stand-in for GeckoLib 4's GeoBone: a named bone with pivot, rotation, position, scale and children.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.state.BoneSnapshot;

public class GeoBone {
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private BoneSnapshot initialSnapshot;
    private boolean hidden;

    private float pivotX, pivotY, pivotZ;
    private float rotX, rotY, rotZ;
    private float posX, posY, posZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;

    public GeoBone(@Nullable GeoBone parent, String name) {
        this.name = name;
        if (parent != null) {
            // This stub links a bone into its parent on construction; in GeckoLib the model loader
            // adds child bones.
            parent.children.add(this);
        }
    }

    public String getName() { return name; }
    public List<GeoBone> getChildBones() { return children; }

    /** Records the current values as the rest pose. */
    public void saveInitialSnapshot() {
        initialSnapshot = new BoneSnapshot(this);
    }

    /** The rest pose; the values at first use when none was saved. */
    public BoneSnapshot getInitialSnapshot() {
        // With no saved rest pose this stub records the current values; GeckoLib throws an
        // IllegalStateException instead.
        if (initialSnapshot == null) {
            saveInitialSnapshot();
        }
        return initialSnapshot;
    }

    /**
     * Only this bone's flag is set here; GeckoLib's setHidden also hides the child bones.
     */
    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public void setRotX(float v) { rotX = v; }
    public void setRotY(float v) { rotY = v; }
    public void setRotZ(float v) { rotZ = v; }

    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public void setPosX(float v) { posX = v; }
    public void setPosY(float v) { posY = v; }
    public void setPosZ(float v) { posZ = v; }

    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public void setScaleX(float v) { scaleX = v; }
    public void setScaleY(float v) { scaleY = v; }
    public void setScaleZ(float v) { scaleZ = v; }

    @Override
    public String toString() {
        return "GeoBone[" + name + "]";
    }
}
