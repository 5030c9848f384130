// Stand-in for Minecraft 1.20.1's ModelPart: offset, rotation, visibility and named children; no geometry.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;

/**
 * A part's offset, rotation, visibility and named children. There is no geometry here; a child asked for by name
 * that the part lacks is made empty, so any layer can be posed.
 */
public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    private final Map<String, ModelPart> children = new LinkedHashMap<>();
    private final float[] initial = new float[6];

    public ModelPart() {
    }

    public ModelPart m_171324_(String name) {
        // A missing name gets a new empty child here, while Minecraft's ModelPart throws
        // NoSuchElementException.
        return children.computeIfAbsent(name, n -> new ModelPart());
    }

    public void m_233569_() {
        // Nothing writes initial here, so this resets every offset and rotation to zero rather
        // than to a baked pose.
        f_104200_ = initial[0];
        f_104201_ = initial[1];
        f_104202_ = initial[2];
        f_104203_ = initial[3];
        f_104204_ = initial[4];
        f_104205_ = initial[5];
    }

    public void m_104315_(ModelPart other) {
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
    }

    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }
}
