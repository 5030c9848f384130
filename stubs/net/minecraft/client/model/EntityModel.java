// Stand-in for Minecraft 1.20.1's EntityModel: the attack, riding and young state and the draw call.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    public float f_102608_;
    public boolean f_102610_;

    public abstract void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float red, float green,
                                 float blue, float alpha);
}
