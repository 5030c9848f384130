/*
 * Renders an item stack through a wrapped buffer source that scales the alpha of every vertex
 * colour by one opacity factor. renderItem fetches the model once, builds the factor, and hands
 * the item renderer a lambda source. That source returns the shared NOWHERE consumer for the
 * render types in GLINTS, and a fresh Faded wrapper over one Sheets buffer for any other type.
 * Faded forwards every vertex call to its wrapped consumer, changing only alpha.
 */
package com.selradex.immersivesmithing.client.station;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Draws an item at reduced opacity. The opacity goes onto the colour each
 * vertex is given, through a translucent buffer. Enchantment glint render
 * types are sent nowhere instead.
 */
public final class SeeThrough {
    /**
     * Membership is checked on each buffer request, so a render type in this set gets no vertices
     * at all.
     */
    private static final Set<RenderType> GLINTS = Set.of(
            RenderType.m_110490_(),
            RenderType.m_110487_(),
            RenderType.m_110493_(),
            RenderType.m_110496_(),
            RenderType.m_110499_(),
            RenderType.m_110481_(),
            RenderType.m_110484_());

    /**
     * One shared sink: with a null output every call is dropped, and the chained methods still
     * return it, so vertex building carries on.
     */
    private static final VertexConsumer NOWHERE = new Faded(null, 0F);

    /** Renders {@code stack} through {@code buffers} at the given opacity. */
    public static void renderItem(ItemRenderer renderer, ItemStack stack, PoseStack pose,
                                  MultiBufferSource buffers, int light, @Nullable Level level,
                                  int seed, float opacity) {
        BakedModel model = renderer.m_174264_(stack, level, null, seed);
        // Nothing is drawn when the model's m_7521_ check is true.
        if (model.m_7521_()) return;
        // Opacity is clamped to 0..1 and rounded to a byte step. 0.5 gives 128, so the factor is
        // 128/255, about 0.502; 1.7 gives 255, so the factor is 1.0.
        int alpha = Math.round(Math.max(0F, Math.min(1F, opacity)) * 255F);
        // Whatever type the renderer asks for outside GLINTS, vertices go to the same Sheets
        // buffer, with each request wrapped in a new Faded.
        MultiBufferSource faded = type -> GLINTS.contains(type) ? NOWHERE
                : new Faded(buffers.m_6299_(Sheets.m_110791_()), alpha / 255F);
        // The model already fetched is passed in, so the renderer does not choose it again.
        renderer.m_115143_(stack, ItemDisplayContext.NONE, false,
                pose, faded, light, OverlayTexture.f_118083_, model);
    }

    /** Passes vertices on with their alpha scaled; with no output it swallows them. */
    private record Faded(@Nullable VertexConsumer out, float alpha) implements VertexConsumer {
        @Override public VertexConsumer m_5483_(double x, double y, double z) {
            if (out != null) out.m_5483_(x, y, z);
            return this;
        }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
            // Integer alpha is scaled and rounded: 255 at factor 0.502 gives 128.
            if (out != null) out.m_6122_(r, g, b, Math.round(a * alpha));
            return this;
        }
        @Override public VertexConsumer m_7421_(float u, float v) { if (out != null) out.m_7421_(u, v); return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { if (out != null) out.m_7122_(u, v); return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { if (out != null) out.m_7120_(u, v); return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { if (out != null) out.m_5601_(x, y, z); return this; }
        @Override public void m_5752_() { if (out != null) out.m_5752_(); }
        @Override public void m_5954_(float x, float y, float z, float r, float g, float b, float a,
                                      float u, float v, int overlay, int light, float nx, float ny, float nz) {
            // Fade the vertex's own alpha as well.
            if (out != null) out.m_5954_(x, y, z, r, g, b, a * alpha, u, v, overlay, light, nx, ny, nz);
        }
        @Override public void m_7404_(int r, int g, int b, int a) {
            if (out != null) out.m_7404_(r, g, b, Math.round(a * alpha));
        }
        @Override public void m_141991_() { if (out != null) out.m_141991_(); }
    }

    /**
     * No instances; only the static method is used.
     */
    private SeeThrough() {
    }
}
