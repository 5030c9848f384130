// Stand-in for Minecraft 1.20.1's Camera: position and rotation; setup places it at the entity's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private boolean detached;

    /**
     * Ignores mirrored and keeps a detached camera at the eyes; the game moves a detached view
     * back, turned round when mirrored.
     */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.detached = detached;
        m_90572_(entity.m_5675_(partialTick), entity.m_5686_(partialTick));
        m_90581_(entity.m_20299_(partialTick));
    }

    protected void m_90572_(float yaw, float pitch) {
        this.yRot = yaw;
        this.xRot = pitch;
    }

    protected void m_90581_(Vec3 position) {
        this.position = position;
    }

    public Vec3 m_90583_() {
        return position;
    }

    /** Host side: place the camera directly. */
    public void set(Vec3 position, float yaw, float pitch) {
        m_90581_(position);
        m_90572_(yaw, pitch);
    }
}
