// Stand-in for Forge's RenderHighlightEvent: before the outline of what the pointer is on is drawn.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderHighlightEvent extends Event {
    /**
     * Every argument is dropped here, unlike Forge, whose event returns each through a getter.
     */
    protected RenderHighlightEvent(Camera camera, HitResult target, float partialTick, PoseStack poseStack,
                                   MultiBufferSource multiBufferSource) {
    }

    @Cancelable
    public static class Block extends RenderHighlightEvent {
        public Block(Camera camera, BlockHitResult target, float partialTick, PoseStack poseStack,
                     MultiBufferSource multiBufferSource) {
            super(camera, target, partialTick, poseStack, multiBufferSource);
        }
    }
}
