/*
 * Shared drawing helpers for block-entity renderers: a sprite lookup on the block atlas, an
 * upward-facing textured quad written one vertex at a time into an entity-format buffer, and two
 * integer helpers for mixing colours and raising packed light. horizontalQuad takes its transform
 * from the pose it is given, so callers set up translation and rotation before calling it. It
 * hands each corner to vertex, which adds a fixed overlay and an upward normal. The class holds no
 * state and cannot be instantiated.
 */
package com.selradex.immersivesmithing.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Small drawing helpers shared by the station and workpiece renderers. */
public final class RenderUtil {

    /** A sprite on the block atlas, e.g. {@code minecraft:block/water_still}. */
    public static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(id);
    }

    /**
     * An upward-facing quad at height {@code y}, spanning x0..x1 and z0..z1 in block units, into an
     * entity-format buffer (colour, uv, overlay, light and normal per vertex).
     */
    public static void horizontalQuad(PoseStack pose, VertexConsumer vc, TextureAtlasSprite sprite,
                                      float x0, float z0, float x1, float z1, float y, int argb, int packedLight) {
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normal = pose.m_85850_().m_252943_();
        // Channels are unpacked from ARGB. Alpha uses the unsigned shift so that an alpha byte of
        // 0xFF gives 255 and not a negative number.
        int a = argb >>> 24, r = argb >> 16 & 0xFF, g = argb >> 8 & 0xFF, b = argb & 0xFF;
        // The sprite is sampled by block position, so a smaller quad shows the matching part of it.
        float u0 = sprite.m_118367_(x0 * 16F), u1 = sprite.m_118367_(x1 * 16F);
        // The same block-space mapping on z picks v. For example, z0 = 0.25 and z1 = 0.75 sample
        // pixels 4 to 12 of the 16-pixel sprite, which is the middle half.
        float v0 = sprite.m_118393_(z0 * 16F), v1 = sprite.m_118393_(z1 * 16F);
        // Counter-clockwise seen from above, as vanilla's up faces are wound.
        vertex(vc, matrix, normal, x0, y, z0, u0, v0, r, g, b, a, packedLight);
        vertex(vc, matrix, normal, x0, y, z1, u0, v1, r, g, b, a, packedLight);
        vertex(vc, matrix, normal, x1, y, z1, u1, v1, r, g, b, a, packedLight);
        vertex(vc, matrix, normal, x1, y, z0, u1, v0, r, g, b, a, packedLight);
    }

    /**
     * Writes one vertex in the entity format's order: position through the pose matrix, then
     * colour, uv, the OverlayTexture constant, light, a normal fixed at +Y, and the end of the
     * vertex. The normal is always up, so this helper fits only horizontal top faces.
     */
    private static void vertex(VertexConsumer vc, Matrix4f matrix, Matrix3f normal, float x, float y, float z,
                               float u, float v, int r, int g, int b, int a, int light) {
        vc.m_252986_(matrix, x, y, z).m_6122_(r, g, b, a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(normal, 0F, 1F, 0F).m_5752_();
    }

    /** Blends two RGB colours: t=0 gives {@code a}, t=1 gives {@code b}. Alpha is dropped. */
    public static int mixColor(int a, int b, float t) {
        // t is clamped to 0..1, so out-of-range blends stop at one end colour. Each channel is
        // interpolated and rounded. For example, mixing 0xFF0000 with 0x0000FF at t = 0.5 gives
        // red round(127.5) = 128 and blue 128, which is 0x800080.
        float s = Math.max(0F, Math.min(1F, t));
        int r = Math.round((a >> 16 & 0xFF) + ((b >> 16 & 0xFF) - (a >> 16 & 0xFF)) * s);
        int g = Math.round((a >> 8 & 0xFF) + ((b >> 8 & 0xFF) - (a >> 8 & 0xFF)) * s);
        int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * s);
        // The top byte is always zero, because each interpolated channel stays within 0..255.
        return r << 16 | g << 8 | bl;
    }

    /** Packed light with its block part raised to at least {@code blockLevel}; the sky part is kept. */
    public static int atLeastBlockLight(int packedLight, int blockLevel) {
        // Packed light holds block light in bits 4..7 and sky light in bits 20..23.
        int block = Math.max(packedLight >> 4 & 0xF, Math.max(0, Math.min(15, blockLevel)));
        // The upper 16 bits, which hold the sky part, are kept, and everything below bit 16 is
        // rebuilt from the block level alone. A requested level outside 0..15 is clamped first,
        // and a brighter existing block light wins. For example, 0x00F00030 (sky 15, block 3)
        // raised to 10 gives 0x00F000A0.
        return packedLight & 0xFFFF0000 | block << 4;
    }

    private RenderUtil() {
    }
}
