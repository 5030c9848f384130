/*
 * Draws a trough block's water and any workpiece held over or in it. Each frame the piece is drawn
 * first: a quenching piece is lowered from a held height toward an immersion depth, and once
 * quenching ends a lifting piece eases back up from the height recorded in the shared station
 * visuals. The water quad is drawn last, only when the fill is above zero, tinted by the biome and
 * laid along the trough's long side. Piece drawing rotates by the block's facing, scales the piece
 * to fit, and then places the tongs.
 */
package com.selradex.immersivesmithing.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.selradex.immersivesmithing.block.SmithsTroughBlock;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.client.presentation.PresentationClock;
import com.selradex.immersivesmithing.client.presentation.StationVisuals;
import com.selradex.immersivesmithing.client.work.HeatColors;
import com.selradex.immersivesmithing.client.work.SceneTools;
import com.selradex.immersivesmithing.client.work.WorkEffects;
import com.selradex.immersivesmithing.client.work.WorkpieceRenderer;
import com.selradex.immersivesmithing.client.work.WorkpieceShape;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.StationLayout;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders the trough's biome-tinted water surface and the workpiece held in it while quenching,
 * including the lowering into the water and the lift back out.
 */
public class SmithsTroughRenderer implements BlockEntityRenderer<SmithsTroughBlockEntity> {

    private static final ResourceLocation WATER = new ResourceLocation("minecraft", "block/water_still");

    public SmithsTroughRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public int m_142163_() {
        // render distance in blocks
        return 48;
    }

    @Override
    public void m_6922_(SmithsTroughBlockEntity trough, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int packedLight, int packedOverlay) {
        WorkEffects.seen(trough);

        float fill = trough.clientFillFraction();

        BlockState state = trough.m_58900_();
        // Falls back to NORTH when the block state is not a trough, so the render code still has a
        // facing to use.
        Direction facing = state.m_60734_() instanceof SmithsTroughBlock
                ? state.m_61143_(SmithsTroughBlock.FACING) : Direction.NORTH;
        float surfaceY = surfaceHeight(fill);
        WorkpieceData quench = trough.quenchPiece();
        double phaseTicks = PresentationClock.ticks(trough.m_58904_(), partialTick);
        if (quench != null) {
            renderPiece(trough, quench, facing, surfaceY, partialTick, phaseTicks, pose, buffers, packedLight);
        } else {
            // With no quench piece, this lookup takes a null piece and 0 height; a non-null result
            // is drawn rising out of the water.
            WorkpieceData lift = StationVisuals.lift(trough, null, 0F, phaseTicks);
            if (lift != null) renderLift(trough, lift, facing, surfaceY, phaseTicks, pose, buffers, packedLight);
        }
        // Returning here, after the pieces are drawn, keeps a held piece visible over an empty
        // trough.
        if (fill <= 0F) return;

        // the long side of the water runs along X unless the trough faces along X.
        boolean xAxis = !(state.m_60734_() instanceof SmithsTroughBlock)
                || facing.m_122434_() == Direction.Axis.Z;

        int tint = trough.m_58904_() != null
                ? BiomeColors.m_108811_(trough.m_58904_(), trough.m_58899_())
                : 0x3F76E4;
        // Keeps the tint's RGB and sets alpha to 0xC0, so 0x3F76E4 becomes 0xC03F76E4.
        int color = 0xC0000000 | (tint & 0x00FFFFFF);

        TextureAtlasSprite sprite = RenderUtil.sprite(WATER);
        VertexConsumer cutout = buffers.m_6299_(RenderType.m_110470_(TextureAtlas.f_118259_));
        // Gives a 0.75 by 0.5 block surface; with xAxis, x spans 0.125 to 0.875 and z spans 0.25
        // to 0.75.
        float x0 = xAxis ? 0.125F : 0.25F, x1 = xAxis ? 0.875F : 0.75F;
        float z0 = xAxis ? 0.25F : 0.125F, z1 = xAxis ? 0.75F : 0.875F;
        RenderUtil.horizontalQuad(pose, cutout, sprite, x0, z0, x1, z1, surfaceY, color, packedLight);
    }

    private void renderPiece(SmithsTroughBlockEntity trough, WorkpieceData data, Direction facing,
                             float surfaceY, float partialTick, double phaseTicks,
                             PoseStack pose, MultiBufferSource buffers, int packedLight) {
        ProcessState process = data.process();
        float heldY = surfaceY + 0.42F;
        // Deeper for a larger immersionMin, and never below 0.2125; with surfaceY 0.8 and
        // immersionMin 1000 this gives 0.8 - 0.06 - 0.08 = 0.66.
        float immersedY = Math.max(0.2125F, surfaceY - 0.06F - 0.08F * process.profile.immersionMin() / 1000.0F);
        // Lowering takes 10 ticks, and an immersed trough is always fully lowered.
        float lower = trough.immersed() ? 1F
                : Math.min(1F, (trough.lowerTicks() + partialTick) / 10.0F);
        // Smoothstep 3t² - 2t³: for lower 0.25, ease is 0.15625.
        float ease = lower * lower * (3F - 2F * lower);
        float y = heldY + (immersedY - heldY) * ease;
        if (trough.immersed() && !ClientConfig.reducedStationMotion()) {
            y += 0.004F * Mth.m_14031_((float) phaseTicks * 0.25F);
        }
        // Passes the current height to the station visuals, whose liftFromY is where renderLift
        // starts later.
        StationVisuals.lift(trough, data, y, phaseTicks);
        drawHeld(trough, data, facing, y, pose, buffers, packedLight);
    }

    private void renderLift(SmithsTroughBlockEntity trough, WorkpieceData data, Direction facing,
                            float surfaceY, double phaseTicks, PoseStack pose,
                            MultiBufferSource buffers, int packedLight) {
        float progress = StationVisuals.liftProgress(trough, phaseTicks);
        float eased = progress * progress * (3F - 2F * progress);
        float start = StationVisuals.of(trough).liftFromY;
        // Ends at surfaceY + 0.42, the same held height that renderPiece starts from.
        float y = start + (surfaceY + 0.42F - start) * eased;
        drawHeld(trough, data, facing, y, pose, buffers, packedLight);
    }

    private void drawHeld(SmithsTroughBlockEntity trough, WorkpieceData data, Direction facing,
                          float y, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        ProcessState process = data.process();
        WorkpieceShape shape = WorkpieceShape.of(data);
        // Pushes twice: the outer pose rotates about the block centre by the facing yaw and the
        // inner one adds the scale. The pops on 128 and 133 must match these pushes.
        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(StationLayout.yaw(facing)));
        pose.m_85837_(-0.5, 0.0, -0.5);
        pose.m_85836_();
        pose.m_85837_(0.5, y, 0.5);
        // Shrinks a piece to 0.72 blocks long but never enlarges it; the 0.05 floor stops a
        // near-zero length from dividing. A length of 1.44 gives a scale of 0.5.
        float scale = Math.min(1F, 0.72F / Math.max(0.05F, shape.length));
        pose.m_85841_(scale, scale, scale);
        WorkpieceRenderer.render(pose, buffers, shape, process.heat,
                HeatColors.coldColor(data.family().m_135815_()), packedLight, null, -1, false);
        pose.m_85849_();
        // Grips near one end of the scaled piece: with a scaled length of 0.72, grabX is 0.5 -
        // 0.36 + min(0.1, 0.18) = 0.24.
        double grabX = 0.5 - shape.length * scale / 2F
                + Math.min(0.1, shape.length * scale / 4F);
        // The tongs are drawn after the scaled pose is popped, so heights and thickness are
        // multiplied by the scale here, and the last argument is clamped to 0.8 to 5.
        SceneTools.renderTongs(pose, buffers, grabX, y + shape.thickness[0] * scale / 2F, 0.5,
                packedLight, Mth.m_14036_(shape.maxThickness() * scale * 40F, 0.8F, 5.0F));
        pose.m_85849_();
    }

    public static float surfaceHeight(float fill) {
        return (float) StationLayout.troughSurface(fill);
    }
}
