// Stand-in for Minecraft 1.20.1's ItemRenderer: finds item models and runs custom item renderers; draws nothing.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import org.jetbrains.annotations.Nullable;

/**
 * Finds an item's model among the baked models (by its {@code <id>#inventory} name) and, for a custom-renderer model,
 * hands the draw to the item's Forge custom renderer. Nothing else is drawn.
 */
public class ItemRenderer {
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missing = SimpleBakedModel.missing();

    /** The baked models by name; ModelEvent.ModifyBakingResult is fired over this map. */
    public Map<ResourceLocation, BakedModel> models() {
        return models;
    }

    /**
     * Level, entity and seed are ignored here, so no override is resolved, unlike Minecraft, which
     * resolves the model's item overrides with them.
     */
    public BakedModel m_174264_(ItemStack stack, @Nullable Level level, @Nullable LivingEntity entity, int seed) {
        if (stack.m_41619_()) {
            return missing;
        }
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        BakedModel model = id == null ? null : models.get(new ModelResourceLocation(id, "inventory"));
        return model != null ? model : missing;
    }

    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                          MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        if (stack.m_41619_()) {
            return;
        }
        pose.m_85836_();
        BakedModel shown = model.applyTransform(context, pose, leftHand);
        // A model that is not a custom-renderer one draws nothing in this stub, unlike Minecraft,
        // which renders its quads.
        if (shown.m_7521_()) {
            BlockEntityWithoutLevelRenderer custom = IClientItemExtensions.of(stack).getCustomRenderer();
            custom.m_108829_(stack, context, pose, buffers, light, overlay);
        }
        pose.m_85849_();
    }

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                          MultiBufferSource buffers, @Nullable Level level, int seed) {
        m_269491_(null, stack, context, false, pose, buffers, level, light, overlay, seed);
    }

    public void m_269491_(@Nullable LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                          PoseStack pose, MultiBufferSource buffers, @Nullable Level level, int light, int overlay,
                          int seed) {
        if (!stack.m_41619_()) {
            m_115143_(stack, context, leftHand, pose, buffers, light, overlay, m_174264_(stack, level, entity, seed));
        }
    }
}
