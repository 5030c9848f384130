/*
 * Draws the forge's bellows rig every frame, turned to match the block's facing, and reports the
 * forge to WorkEffects as seen on the way. The rig renderer is built once from the forge rig
 * definition. It draws in the station's own frame after this method has set up the rotation. The
 * pose push and pop keep that rotation from leaking into whatever is rendered next.
 */
package com.selradex.immersivesmithing.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selradex.immersivesmithing.block.SmithsForgeBlock;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.client.presentation.geo.StationRigRenderer;
import com.selradex.immersivesmithing.client.presentation.geo.StationRigs;
import com.selradex.immersivesmithing.client.work.WorkEffects;
import com.selradex.immersivesmithing.work.StationLayout;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Forge renderer: the bellows rig in the forge's facing, and the forge marked as seen so its fire
 * loop and ready cue run.
 */
public class SmithsForgeRenderer implements BlockEntityRenderer<SmithsForgeBlockEntity> {
    /**
     * One rig renderer per block-entity renderer, shared by every forge this renderer draws.
     */
    private final StationRigRenderer<SmithsForgeBlockEntity> bellows = new StationRigRenderer<>(StationRigs.FORGE);

    /**
     * The context is not used; the rig renderer needs nothing from it.
     */
    public SmithsForgeRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(SmithsForgeBlockEntity forge, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light, int overlay) {
        // Marked before any drawing, on every frame this forge is rendered.
        WorkEffects.seen(forge);
        BlockState state = forge.m_58900_();
        // A state from another block has no FACING to read, so NORTH is used instead.
        Direction facing = state.m_60734_() instanceof SmithsForgeBlock
                ? state.m_61143_(SmithsForgeBlock.FACING) : Direction.NORTH;
        // The turn is made about the block's centre: shift to (0.5, 0, 0.5), rotate by
        // StationLayout's yaw for the facing, then shift back. This keeps the rig inside its own
        // block. The matching call at the end restores the pose.
        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(StationLayout.yaw(facing)));
        pose.m_85837_(-0.5, 0.0, -0.5);
        bellows.renderInStationFrame(forge, partialTick, pose, buffers, light, overlay);
        pose.m_85849_();
    }
}
