// Stand-in for Minecraft 1.20.1's BakedModel (with Forge's applyTransform): a model's quads and flags.
package net.minecraft.client.resources.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public interface BakedModel {
    List<BakedQuad> m_213637_(@Nullable BlockState state, @Nullable Direction side, RandomSource random);

    boolean m_7539_();

    boolean m_7521_();

    ItemOverrides m_7343_();

    /** Forge: applies the display transform for the context to the pose and returns the model to draw. */
    default BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean leftHand) {
        // The pose is left unchanged here, unlike Forge, which applies the model's display
        // transform for the context.
        return this;
    }
}
