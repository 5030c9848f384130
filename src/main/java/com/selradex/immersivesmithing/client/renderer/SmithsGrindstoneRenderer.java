/*
 * Draws a grindstone block entity: it turns the frame to the block's facing, draws the wheel rig
 * in that frame, and then, if a piece is staged, draws the piece in the same frame. The piece's
 * position and two angles are blended between the rest pose and the wheel-contact pose by a
 * progress value. That progress is built from contactTicks plus the partial tick while a contact
 * exists. The client reduced-motion setting swaps the gradual approach for an instant switch and
 * drops the settle wobble.
 */
package com.selradex.immersivesmithing.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selradex.immersivesmithing.block.SmithsGrindstoneBlock;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.client.presentation.geo.StationRigRenderer;
import com.selradex.immersivesmithing.client.presentation.geo.StationRigs;
import com.selradex.immersivesmithing.client.work.WorkEffects;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.work.StationLayout;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Grindstone renderer: the oriented wheel rig, with the staged piece eased
 * from its rest pose down against the wheel rim while in contact.
 */
public class SmithsGrindstoneRenderer implements BlockEntityRenderer<SmithsGrindstoneBlockEntity> {
    /**
     * Length of the approach in ticks: progress reaches 1 once contactTicks + partialTick is at
     * least 5.
     */
    private static final float CONTACT_TICKS = 5f;

    private final ItemRenderer itemRenderer;
    private final StationRigRenderer<SmithsGrindstoneBlockEntity> wheel =
            new StationRigRenderer<>(StationRigs.GRINDSTONE);

    public SmithsGrindstoneRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.m_234447_();
    }

    @Override
    public int m_142163_() {
        return 48;
    }

    @Override
    public void m_6922_(SmithsGrindstoneBlockEntity stone, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light, int overlay) {
        WorkEffects.seen(stone);
        BlockState state = stone.m_58900_();
        // A state whose block is not the grindstone block has no FACING to read, so NORTH is used
        // instead.
        Direction facing = state.m_60734_() instanceof SmithsGrindstoneBlock
                ? state.m_61143_(SmithsGrindstoneBlock.FACING) : Direction.NORTH;

        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(StationLayout.yaw(facing)));
        pose.m_85837_(-0.5, 0.0, -0.5);
        // The entry opened at 53 stays open until 87, so the piece below inherits this same yaw.
        this.wheel.renderInStationFrame(stone, partialTick, pose, buffers, light, overlay);

        ItemStack piece = stone.piece();
        if (!piece.m_41619_()) {
            // This inner entry is closed at 84, so the piece's offsets and angles do not carry
            // over beyond that point.
            pose.m_85836_();
            // With contactTicks 2 and partialTick 0.5, t = 2.5 / 5 = 0.5; with no contact, t stays
            // at 0.
            float t = stone.contact() != null
                    ? Math.min(1f, (stone.contactTicks() + partialTick) / CONTACT_TICKS) : 0f;
            // Reduced motion jumps straight to 0 or 1, so the piece snaps between poses.
            if (ClientConfig.reducedStationMotion()) {
                t = stone.contact() != null ? 1f : 0f;
            }
            // t 0.5 gives e 0.5, and t 0.2 gives e 0.104, so the start and end of the approach are
            // slowed.
            float e = t * t * (3f - 2f * t); // smoothstep ease in/out
            // The clock-driven wobble is added only after the approach is complete.
            float settle = ClientConfig.reducedStationMotion() || t < 1f
                    ? 0f : 3f * Mth.m_14031_(stone.clock() * 0.6f);
            pose.m_252880_(
                    Mth.m_14179_(e, (float) StationLayout.GRINDSTONE_REST.f_82479_,
                            (float) StationLayout.WHEEL_CONTACT.f_82479_),
                    Mth.m_14179_(e, (float) StationLayout.GRINDSTONE_REST.f_82480_ + 0.010f,
                            (float) StationLayout.WHEEL_CONTACT.f_82480_ + 0.012f),
                    Mth.m_14179_(e, (float) StationLayout.GRINDSTONE_REST.f_82481_,
                            (float) StationLayout.WHEEL_CONTACT.f_82481_));
            // The tilt goes from 90 at rest to 74 at contact.
            pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(e, 90f, 74f)));
            pose.m_252781_(Axis.f_252403_.m_252977_(
                    Mth.m_14179_(e, 45f, -45f + settle)));
            pose.m_85841_(0.5f, 0.5f, 0.5f);
            this.itemRenderer.m_269128_(piece, ItemDisplayContext.NONE, light,
                    OverlayTexture.f_118083_, pose, buffers,
                    stone.m_58904_(), (int) stone.m_58899_().m_121878_());
            pose.m_85849_();
        }

        pose.m_85849_();
    }
}
