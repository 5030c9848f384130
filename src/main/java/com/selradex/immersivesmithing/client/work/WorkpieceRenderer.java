/*
 * Draws a workpiece from a WorkpieceShape in three layers: a solid heat-tinted mesh, then chalk
 * specks for scale and per-operation marks (only when a ProcessState is given), then chalk
 * outlines of the operations on the visible face (only when guides is set). The mesh loop walks
 * the shape's segments. It takes each segment's colour and light from the heat zone at the
 * segment's centre, and emits side, dished top, bottom and end faces through quad and vertex.
 * Specks and outlines find their positions with WorkpieceShape.point. Every face is transformed by
 * the pose matrices taken once at the start.
 */
package com.selradex.immersivesmithing.client.work;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.client.renderer.RenderUtil;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.work.ProcessProfile;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.ShapingRules;
import com.selradex.immersivesmithing.work.ThermalProfile;
import com.selradex.immersivesmithing.work.ThermalRules;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Renders the workpiece mesh with heat colouring, plus chalk marks and operation outlines. */
public final class WorkpieceRenderer {
    /**
     * Sprite on the block atlas that textures every solid face of the mesh.
     */
    private static final ResourceLocation METAL = ImmersiveSmithing.id("block/billet");
    /**
     * Sprite for chalk specks and outlines; their tint comes from the argb passed to quad.
     */
    private static final ResourceLocation CHALK = new ResourceLocation("block/white_concrete");

    /**
     * heat holds one value per thermal zone, and a zone index past its end counts as 0. hoverOp is
     * the operation index to highlight; a value matching no index highlights nothing.
     */
    public static void render(PoseStack pose, MultiBufferSource buffers, WorkpieceShape shape,
                              int[] heat, int coldColor, int worldLight, @Nullable ProcessState state,
                              int hoverOp, boolean guides) {
        TextureAtlasSprite sprite = RenderUtil.sprite(METAL);
        VertexConsumer solid = buffers.m_6299_(RenderType.m_110446_(TextureAtlas.f_118259_));
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normal = pose.m_85850_().m_252943_();
        int segments = WorkpieceVisual.SEGMENTS;
        for (int i = 0; i < segments; i++) {
            // Heat is sampled at the segment centre, so with 12 segments segment 0 reads u =
            // 0.5/12 ≈ 0.042.
            float u = (i + .5F) / segments;
            int zone = ThermalRules.zoneAt(u);
            float temperature = ThermalProfile.fraction(zone < heat.length ? heat[zone] : 0);
            int top = HeatColors.color(temperature, coldColor);
            int light = HeatColors.light(temperature, worldLight);
            float x0 = shape.x0[i], x1 = shape.x0[i + 1], width = shape.width[i];
            // The side walls run straight from bottom to surface while the top is dished. Because
            // dishAt(±0.5) is 0, the walls meet the top and bottom exactly at the width edges.
            float center = shape.curve[i], bottom = shape.lift[i], surface = bottom + shape.thickness[i];
            float left = center - width / 2F, right = center + width / 2F;
            quad(solid, matrix, normal, sprite, x0, bottom, left, x0, surface, left, x1, surface, left, x1, bottom, left, 0, 0, -1, top, light);
            quad(solid, matrix, normal, sprite, x1, bottom, right, x1, surface, right, x0, surface, right, x0, bottom, right, 0, 0, 1, top, light);
            // End caps are drawn only at the two piece ends or where a neighbour's width,
            // thickness, lift or curve differs. This keeps hidden inner faces out of joints
            // between identical segments.
            boolean startVisible = i == 0 || different(shape, i, i - 1);
            boolean endVisible = i == segments - 1 || different(shape, i, i + 1);
            int faceTop = brighter(top);
            for (int strip = 0; strip < 4; strip++) {
                // The width is split into four strips (v from -0.5 to 0.5 in steps of 0.25), so
                // the dish is drawn as four flat facets.
                float v0 = -.5F + strip / 4F, v1 = v0 + .25F;
                float z0 = center + width * v0, z1 = center + width * v1;
                float y0 = surface - shape.dishAt(v0), y1 = surface - shape.dishAt(v1);
                // slope is the height drop per unit z across the strip, with the divisor floored
                // against a zero-width segment. The normal (0, 1, slope) is then normalised: slope
                // 0 gives (0, 1, 0) and slope 1 gives about (0, 0.707, 0.707).
                float slope = (y0 - y1) / Math.max(.001F, z1 - z0);
                float invLength = 1 / (float) Math.sqrt(1 + slope * slope);
                quad(solid, matrix, normal, sprite, x0, y0, z0, x0, y1, z1, x1, y1, z1, x1, y0, z0, 0, invLength, slope * invLength, faceTop, light);
                // The bottom follows the same dish offset down by the thickness, with the normal
                // reversed and a darker tint.
                float back0 = y0 - shape.thickness[i], back1 = y1 - shape.thickness[i];
                quad(solid, matrix, normal, sprite, x0, back0, z0, x1, back0, z0, x1, back1, z1, x0, back1, z1, 0, -invLength, -slope * invLength, darker(top), light);
                // Caps are built strip by strip, so their upper edge follows the dished profile.
                if (startVisible) {
                    quad(solid, matrix, normal, sprite, x0, back1, z1, x0, y1, z1, x0, y0, z0, x0, back0, z0, -1, 0, 0, top, light);
                }
                if (endVisible) {
                    quad(solid, matrix, normal, sprite, x1, back0, z0, x1, y0, z0, x1, y1, z1, x1, back1, z1, 1, 0, 0, top, light);
                }
            }
        }
        // Without a process state only the heated mesh is drawn.
        if (state == null) {
            return;
        }
        boolean contrast = ClientConfig.get(ClientConfig.HIGH_CONTRAST_MINIGAMES);
        boolean large = ClientConfig.get(ClientConfig.LARGE_MINIGAME_TARGETS);
        VertexConsumer chalk = buffers.m_6299_(RenderType.m_110473_(TextureAtlas.f_118259_));
        TextureAtlasSprite chalkSprite = RenderUtil.sprite(CHALK);
        int full = HeatColors.fullBright();
        // There is one speck per 80 points of scale, capped at 12, so scale 400 gives 5. Positions
        // come from hash seeded with the state id, so they hold still between frames. The v value
        // is scaled by 0.8, keeping specks within ±0.4.
        int microCount = Math.min(12, state.scale / 80);
        for (int i = 0; i < microCount; i++) {
            float u = hash(state.id.hashCode(), i, 1), v = hash(state.id.hashCode(), i, 2) - .5F;
            speck(chalk, matrix, normal, chalkSprite, shape, u, v * .8F, .022F, 0xB0201A18, full);
        }
        List<ProcessProfile.Operation> operations = state.profile.operations();
        for (int op = 0; op < operations.size(); op++) {
            // Every 180 points of marks on an operation adds one speck inside its u/v rectangle,
            // up to 5 (marks 540 give 3). v is mirrored when flipped, so marks land on the face
            // that is up.
            int count = Math.min(5, state.marks[op] / 180);
            ProcessProfile.Operation operation = operations.get(op);
            for (int i = 0; i < count; i++) {
                float u = operation.u0() + (operation.u1() - operation.u0()) * hash(op, i, 3);
                float v = operation.v0() + (operation.v1() - operation.v0()) * hash(op, i, 4);
                speck(chalk, matrix, normal, chalkSprite, shape, u, WorkpieceShape.visibleV(v, state.flipped), .03F, 0xC0302018, full);
            }
        }
        if (!guides) {
            return;
        }
        // The next operation gets alpha 0xC0, other open ones 0x70, and the hovered one 0xF0.
        int next = ShapingRules.nextOperation(state);
        for (int op = 0; op < operations.size(); op++) {
            ProcessProfile.Operation operation = operations.get(op);
            // Only operations on the face now up are outlined. Completed ones are skipped unless
            // hovered, and the hovered outline is 1.6 times thicker.
            if (!operation.face().matches(state.flipped)) {
                continue;
            }
            boolean done = state.complete(op);
            boolean hovered = op == hoverOp;
            if (done && !hovered) {
                continue;
            }
            int alpha = hovered ? 0xF0 : op == next ? 0xC0 : 0x70;
            int rgb = hovered ? (contrast ? 0xFFFF40 : 0xFFF0A0) : (contrast ? 0xFFFFFF : 0xE8E8E0);
            float thickness = large ? .018F : .011F;
            outline(chalk, matrix, normal, chalkSprite, shape, operation.u0(), operation.u1(),
                    operation.v0(), operation.v1(), state.flipped, thickness * (hovered ? 1.6F : 1), (alpha << 24) | rgb, full);
        }
    }

    /**
     * True when any of the four profile values differs by more than 0.0001, so tiny float
     * differences from blending count as equal.
     */
    private static boolean different(WorkpieceShape shape, int a, int b) {
        return Math.abs(shape.width[a] - shape.width[b]) > .0001F
                || Math.abs(shape.thickness[a] - shape.thickness[b]) > .0001F
                || Math.abs(shape.lift[a] - shape.lift[b]) > .0001F
                || Math.abs(shape.curve[a] - shape.curve[b]) > .0001F;
    }

    /**
     * Draws an operation rectangle as four ribbons. When flipped, the v range is mirrored to [-v1,
     * -v0], which keeps smallV below largeV. The long edges, inset 0.04 in v, are cut into 6
     * pieces so they follow the shape along u. The short edges sit 0.01 inside u0 and u1 and run
     * straight from smallV to largeV.
     */
    private static void outline(VertexConsumer vc, Matrix4f matrix, Matrix3f normal, TextureAtlasSprite sprite,
                                WorkpieceShape shape, float u0, float u1, float v0, float v1,
                                boolean flipped, float thickness, int argb, int light) {
        float smallV = flipped ? -v1 : v0, largeV = flipped ? -v0 : v1;
        int steps = 6;
        for (int i = 0; i < steps; i++) {
            float a = u0 + (u1 - u0) * i / steps, b = u0 + (u1 - u0) * (i + 1) / steps;
            line(vc, matrix, normal, sprite, shape.point(a, smallV + .04F), shape.point(b, smallV + .04F), thickness, argb, light);
            line(vc, matrix, normal, sprite, shape.point(a, largeV - .04F), shape.point(b, largeV - .04F), thickness, argb, light);
        }
        line(vc, matrix, normal, sprite, shape.point(u0 + .01F, smallV), shape.point(u0 + .01F, largeV), thickness, argb, light);
        line(vc, matrix, normal, sprite, shape.point(u1 - .01F, smallV), shape.point(u1 - .01F, largeV), thickness, argb, light);
    }

    /**
     * Emits a flat ribbon in the x/z plane, offset by half the thickness to each side of a→b along
     * its horizontal perpendicular. It is lifted 0.003 above the surface points so it sits just
     * above the top face.
     */
    private static void line(VertexConsumer vc, Matrix4f matrix, Matrix3f normal, TextureAtlasSprite sprite,
                             Vec3 a, Vec3 b, float thickness, int argb, int light) {
        double dx = b.f_82479_ - a.f_82479_, dz = b.f_82481_ - a.f_82481_;
        double length = Math.sqrt(dx * dx + dz * dz);
        // With almost no horizontal extent there is no perpendicular to normalise, and the
        // division would be by zero, so the line is skipped.
        if (length < 1.0E-4D) {
            return;
        }
        float px = (float) (-dz / length * thickness / 2), pz = (float) (dx / length * thickness / 2);
        float ya = (float) a.f_82480_ + .003F, yb = (float) b.f_82480_ + .003F;
        quad(vc, matrix, normal, sprite, (float) a.f_82479_ - px, ya, (float) a.f_82481_ - pz,
                (float) a.f_82479_ + px, ya, (float) a.f_82481_ + pz, (float) b.f_82479_ + px, yb, (float) b.f_82481_ + pz,
                (float) b.f_82479_ - px, yb, (float) b.f_82481_ - pz, 0, 1, 0, argb, light);
    }

    /**
     * Draws a flat square of side radius (half-extent radius/2) at the surface point. u is clamped
     * to [0, 1] and v to [-0.45, 0.45], so the square's centre stays on the piece.
     */
    private static void speck(VertexConsumer vc, Matrix4f matrix, Matrix3f normal, TextureAtlasSprite sprite,
                              WorkpieceShape shape, float u, float v, float radius, int argb, int light) {
        Vec3 point = shape.point(Math.max(0, Math.min(1, u)), Math.max(-.45F, Math.min(.45F, v)));
        float r = radius / 2;
        float y = (float) point.f_82480_ + .003F, x = (float) point.f_82479_, z = (float) point.f_82481_;
        quad(vc, matrix, normal, sprite, x - r, y, z - r, x - r, y, z + r, x + r, y, z + r, x + r, y, z - r, 0, 1, 0, argb, light);
    }

    /**
     * Emits the four corners in the order given, all with one normal, colour and light. An alpha
     * byte of zero is read as fully opaque, so a plain 0xRRGGBB value draws solid and a fully
     * transparent colour cannot be passed.
     */
    static void quad(VertexConsumer vc, Matrix4f matrix, Matrix3f normal, TextureAtlasSprite sprite,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float nx, float ny, float nz, int argb, int light) {
        int alpha = argb >>> 24 == 0 ? 0xFF : argb >>> 24;
        int red = (argb >> 16) & 0xFF, green = (argb >> 8) & 0xFF, blue = argb & 0xFF;
        vertex(vc, matrix, normal, sprite, ax, ay, az, nx, ny, nz, red, green, blue, alpha, light);
        vertex(vc, matrix, normal, sprite, bx, by, bz, nx, ny, nz, red, green, blue, alpha, light);
        vertex(vc, matrix, normal, sprite, cx, cy, cz, nx, ny, nz, red, green, blue, alpha, light);
        vertex(vc, matrix, normal, sprite, dx, dy, dz, nx, ny, nz, red, green, blue, alpha, light);
    }

    /**
     * Texture coordinates come from position: faces with an x normal map z to u and all others map
     * x; faces with a y normal component map z to v and all others map -y. Each coordinate is
     * scaled by 16 around 8 and clamped to 0..16, so x = 0.25 gives texU 12 and x = -0.6 clamps to
     * 0.
     */
    private static void vertex(VertexConsumer vc, Matrix4f matrix, Matrix3f normal, TextureAtlasSprite sprite,
                               float x, float y, float z, float nx, float ny, float nz,
                               int red, int green, int blue, int alpha, int light) {
        boolean vertical = ny != 0;
        float texU = 8 + 16 * (nx != 0 ? z : x), texV = vertical ? 8 + 16 * z : 8 - 16 * y;
        vc.m_252986_(matrix, x, y, z).m_6122_(red, green, blue, alpha)
                .m_7421_(sprite.m_118367_(Mth.m_14036_(texU, 0, 16)), sprite.m_118393_(Mth.m_14036_(texV, 0, 16)))
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(normal, nx, ny, nz).m_5752_();
    }

    /**
     * darker tints the bottom faces towards black; brighter tints the top faces slightly towards
     * white.
     */
    private static int darker(int color) { return RenderUtil.mixColor(color, 0, .35F); }
    private static int brighter(int color) { return RenderUtil.mixColor(color, 0xFFFFFF, .08F); }
    /**
     * Deterministic mix of three integers, returning a value in [0, 1] from the low 16 bits, so
     * the same arguments always place a speck at the same spot.
     */
    private static float hash(int a, int b, int c) {
        int h = a * 73856093 ^ b * 19349663 ^ c * 83492791;
        h ^= h >>> 13;
        h *= 1540483477;
        h ^= h >>> 15;
        return (h & 0xFFFF) / 65535F;
    }

    private WorkpieceRenderer() {}
}
