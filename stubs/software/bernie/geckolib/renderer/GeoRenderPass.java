// Stand-in helper for the GeckoLib renderers: the animation pass and per-bone layer calls, with no drawing.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

final class GeoRenderPass {
    private GeoRenderPass() {
    }

    /** Poses the baked model through the model's animation pass, then hands every bone to each layer. */
    static <T extends GeoAnimatable> BakedGeoModel run(GeoRenderer<T> renderer, T animatable,
            AnimationState<T> state, PoseStack poseStack, MultiBufferSource bufferSource,
            float partialTick, int packedLight, int packedOverlay) {
        GeoModel<T> model = renderer.getGeoModel();
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        model.handleAnimations(animatable, renderer.getInstanceId(animatable), state);
        if (renderer.getRenderLayers().isEmpty()) {
            return baked;
        }
        RenderType renderType = RenderType.m_110458_(model.getTextureResource(animatable));
        VertexConsumer buffer = bufferSource == null ? null : bufferSource.m_6299_(renderType);
        // Layers get bones in allBones() order with the pose stack unchanged. GeckoLib instead
        // calls renderForBone while walking the bone tree, with each bone's transforms already
        // applied.
        for (GeoBone bone : baked.allBones()) {
            for (GeoRenderLayer<T> layer : renderer.getRenderLayers()) {
                layer.renderForBone(poseStack, animatable, bone, renderType, bufferSource, buffer,
                        partialTick, packedLight, packedOverlay);
            }
        }
        return baked;
    }
}
