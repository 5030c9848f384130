// Stand-in for GeckoLib 4's BoneSnapshot: a bone's rotation, offset and scale at one moment.
package software.bernie.geckolib.core.state;

import software.bernie.geckolib.cache.object.GeoBone;

/**
 * This stub is immutable, while GeckoLib's snapshot has setters and tracks animation progress for
 * each channel.
 */
public class BoneSnapshot {
    private final float rotX, rotY, rotZ;
    private final float offsetX, offsetY, offsetZ;
    private final float scaleX, scaleY, scaleZ;

    public BoneSnapshot(GeoBone bone) {
        this.rotX = bone.getRotX();
        this.rotY = bone.getRotY();
        this.rotZ = bone.getRotZ();
        this.offsetX = bone.getPosX();
        this.offsetY = bone.getPosY();
        this.offsetZ = bone.getPosZ();
        this.scaleX = bone.getScaleX();
        this.scaleY = bone.getScaleY();
        this.scaleZ = bone.getScaleZ();
    }

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getOffsetX() { return offsetX; }
    public float getOffsetY() { return offsetY; }
    public float getOffsetZ() { return offsetZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
}
