package com.selradex.immersivesmithing.client.presentation.geo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.immersivesmithing.ImmersiveSmithing;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * Draws a station's GeckoLib assembly.
 *
 * <p>If the model is missing or fails to draw, this draws nothing from then
 * on; the station itself keeps working.
 */
public class StationRigRenderer<T extends BlockEntity & GeoAnimatable> extends GeoBlockRenderer<T> {

    /** Set after the first draw fails, so a broken model logs once, not every frame. */
    private boolean failed;

    public StationRigRenderer(StationRigModel<T> model) {
        super(model);
    }

    /**
     * Always north, so the rig is never turned by block facing; the caller's pose stack supplies
     * the station's frame.
     */
    @Override
    protected Direction getFacing(T animatable) {
        return Direction.NORTH;
    }

    /**
     * The packed position times 31, plus the level's identity hash, in long arithmetic that wraps
     * on overflow. The same position in two levels gets different ids.
     */
    @Override
    public long getInstanceId(T animatable) {
        // One id per position and level.
        return animatable.m_58899_().m_121878_() * 31 + System.identityHashCode(animatable.m_58904_());
    }

    /** Draws the assembly in the station's own frame. */
    public void renderInStationFrame(T station, float partialTick, PoseStack poseStack,
                                     MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (failed) {
            return;
        }
        // A missing model sets the flag too, so it is reported once and skipped until reset() is
        // called.
        if (GeckoLibCache.getBakedModels()
                .get(getGeoModel().getModelResource(station)) == null) {
            failed = true;
            ImmersiveSmithing.LOGGER.error("The GeckoLib model {} is missing; that station's moving parts stay hidden, its work is unaffected",
                    getGeoModel().getModelResource(station));
            return;
        }
        try {
            this.m_6922_(station, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        } catch (RuntimeException e) {
            // Leave the moving parts out rather than take the block-entity renderer down.
            failed = true;
            ImmersiveSmithing.LOGGER.error("The GeckoLib assembly of {} could not be drawn and is left out; the station still works",
                    station.m_58903_(), e);
        }
    }

    /** Lets the assembly try to draw again. */
    public void reset() {
        // The next draw checks the model again and may log again.
        failed = false;
    }
}
