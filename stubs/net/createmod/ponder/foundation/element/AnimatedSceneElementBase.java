// Stand-in for Ponder's AnimatedSceneElementBase: a scene element with a fade; rendering draws nothing
// unless a subclass does.
package net.createmod.ponder.foundation.element;

import net.createmod.ponder.api.element.PonderElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

public abstract class AnimatedSceneElementBase implements PonderElement {
    protected boolean visible;
    protected float fade;
    protected Vec3 fadeVec = Vec3.f_82478_;

    @Override
    public void reset(PonderScene scene) {
        visible = false;
        fade = 0;
        fadeVec = Vec3.f_82478_;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFade(float fade) {
        this.fade = fade;
    }

    public void setFadeVec(Vec3 fadeVec) {
        this.fadeVec = fadeVec;
    }

    protected void renderLast(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float fade, float pt) {
    }

    /** Packed block and sky light that dims as the element fades. */
    protected int lightCoordsFromFade(float fade) {
        int light = Math.round(Math.max(0, Math.min(1, fade)) * 15);
        return (light << 4) | (light << 20);
    }
}
