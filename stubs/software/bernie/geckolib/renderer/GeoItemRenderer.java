// Stand-in for GeckoLib 4's GeoItemRenderer: runs the model's animation pass and layers; draws nothing.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer
        implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected ItemStack currentItemStack;
    protected ItemDisplayContext renderPerspective;
    protected T animatable;

    public GeoItemRenderer(GeoModel<T> model) {
        super();
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    /** One instance per stack object. */
    @Override
    public long getInstanceId(T animatable) {
        // This stub keys instances by the stack object's identity hash, so a copied stack animates
        // apart from its source; GeckoLib uses the id that GeoItem stores on the stack.
        return currentItemStack == null ? 0 : System.identityHashCode(currentItemStack);
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return renderLayers;
    }

    public GeoItemRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    public ItemStack getCurrentItemStack() {
        return currentItemStack;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack,
                          MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        this.animatable = (T) stack.m_41720_();
        this.currentItemStack = stack;
        this.renderPerspective = transformType;
        // The partial tick is a fixed 0 here, where GeckoLib passes the frame's partial tick.
        AnimationState<T> state = new AnimationState<>(animatable, 0, 0, 0, false);
        state.setData(DataTickets.ITEMSTACK, stack);
        state.setData(DataTickets.ITEM_RENDER_PERSPECTIVE, transformType);
        GeoRenderPass.run(this, animatable, state, poseStack, bufferSource, 0, packedLight, packedOverlay);
    }
}
