package com.selradex.immersivesmithing.client.work;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.client.renderer.RenderUtil;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.ThermalProfile;
import com.selradex.immersivesmithing.work.ThermalRules;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A cast blade's own silhouette, stenciled out of its item texture: every
 * solid texel becomes a small plate with rims where it faces air, laid along
 * the sprite's diagonal.
 */
public final class BladeWorkpieceModel
{
	/** cos 45°: projects texel coordinates onto the sprite's diagonal. */
	private static final float DIAGONAL = (float) Math.sqrt(0.5D);

	/**
	 * Keyed by model identity. A null bake result is cached too, so an unstencilable model is not
	 * baked again.
	 */
	private static final Map<BakedModel, BladeWorkpieceModel> CACHE = new IdentityHashMap<>();

	/**
	 * The WorkpieceVisuals generation the cache was filled under; when it changes, the cache is
	 * emptied.
	 */
	private static int generation = -1;

	/** Sprites wider or taller than this are not stenciled. */
	private static final int MAX_PIXELS = 32;

	/**
	 * One solid texel in model space; edges flags the sides that face air
	 * (1 left, 2 right, 4 bottom, 8 top).
	 */
	private record Pixel(float x0, float y0, float x1, float y1, int edges) {}

	private final TextureAtlasSprite sprite;
	private final Pixel[] pixels;

	/**
	 * start and end bound the texels' projection onto the diagonal; across is the middle of their
	 * spread across it.
	 */
	private final float start;
	private final float end;
	private final float across;

	/** Lowest z of the model's quads and the model's thickness. */
	private final float bottom;
	private final float depth;

	/** Profiles already cut to this blade, per source visual. */
	private final Map<WorkpieceVisual, WorkpieceVisual> profiles = new IdentityHashMap<>();

	private BladeWorkpieceModel(TextureAtlasSprite sprite, Pixel[] pixels, float start, float end, float across,
		float bottom, float depth)
	{
		this.sprite = sprite;
		this.pixels = pixels;
		this.start = start;
		this.end = end;
		this.across = across;
		this.bottom = bottom;
		this.depth = depth;
	}

	/**
	 * The stencil for a blade. Null when the visual is not a blade, the stack
	 * is empty, or the item's model cannot be stenciled.
	 */
	@Nullable
	public static BladeWorkpieceModel get(ItemStack target, WorkpieceVisual visual)
	{
		if (!visual.id().m_135815_().endsWith("_blade") || target.m_41619_())
			return null;

		if (generation != WorkpieceVisuals.generation())
		{
			CACHE.clear();
			generation = WorkpieceVisuals.generation();
		}

		BakedModel model = Minecraft.m_91087_().m_91291_()
			.m_174264_(target, Minecraft.m_91087_().f_91073_, null, 0);

		// containsKey rather than a null check on get, because null results are stored.
		if (!CACHE.containsKey(model))
		{
			// Capped at 256 entries by dropping them all, not by evicting one.
			if (CACHE.size() >= 256)
				CACHE.clear();
			CACHE.put(model, bake(model));
		}
		return CACHE.get(model);
	}

	@Nullable
	private static BladeWorkpieceModel bake(BakedModel model)
	{
		// Custom-rendered and 3D models have no flat sprite to stencil.
		if (model.m_7521_() || model.m_7539_())
			return null;

		// Unculled quads plus every side's quads, each fetched with the same fixed seed, so
		// repeated bakes see the same quads.
		List<BakedQuad> quads = new ArrayList<>(model.m_213637_(null, null, RandomSource.m_216335_(42L)));
		for (Direction side : Direction.values())
			quads.addAll(model.m_213637_(null, side, RandomSource.m_216335_(42L)));

		TextureAtlasSprite sprite = null;
		float bottom = Float.POSITIVE_INFINITY;
		float top = Float.NEGATIVE_INFINITY;
		boolean front = false;

		for (BakedQuad quad : quads)
		{
			// Every quad must share one sprite; a model with mixed sprites is not stenciled.
			if (sprite != null && sprite != quad.m_173410_())
				return null;
			sprite = quad.m_173410_();
			front |= quad.m_111306_() == Direction.SOUTH;

			int[] verts = quad.m_111303_();
			// Each vertex takes stride ints; x, y and z are the first three, stored as float bits.
			int stride = verts.length / 4;

			for (int v = 0; v < 4; v++)
			{
				float x = Float.intBitsToFloat(verts[v * stride]);
				float y = Float.intBitsToFloat(verts[v * stride + 1]);
				// z is shifted by 0.5, so bottom and top are measured about the origin like x and
				// y.
				float z = Float.intBitsToFloat(verts[v * stride + 2]) - 0.5F;

				bottom = Math.min(bottom, z);
				top = Math.max(top, z);

				// A vertex outside the unit square: not a flat item sprite.
				if (x < -0.001F || x > 1.001F || y < -0.001F || y > 1.001F)
					return null;
			}
		}

		// Needs at least one south-facing quad.
		if (!front || sprite == null)
			return null;
		// Thicker than a single flat item layer.
		if (top - bottom > 0.126F)
			return null;

		int w = sprite.m_245424_().m_246492_();
		int h = sprite.m_245424_().m_245330_();
		// More than one frame is rejected, so the single frame read below covers the whole sprite.
		if (w > MAX_PIXELS || h > MAX_PIXELS || sprite.m_245424_().m_245638_().count() != 1L)
			return null;

		// A texel is solid where the sprite's only frame is not transparent.
		boolean[][] solid = new boolean[h][w];
		int frame = sprite.m_245424_().m_245638_().findFirst().orElse(0);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				solid[y][x] = !sprite.m_245424_().m_245970_(frame, x, y);

		List<Pixel> pixels = new ArrayList<>();
		float start = Float.POSITIVE_INFINITY;
		float end = Float.NEGATIVE_INFINITY;
		float low = Float.POSITIVE_INFINITY;
		float high = Float.NEGATIVE_INFINITY;

		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				if (!solid[y][x])
					continue;

				// Texel bounds in model space, centred on the origin.
				float x0 = (float) x / w - 0.5F;
				float x1 = (x + 1) / (float) w - 0.5F;
				float y0 = 0.5F - (y + 1) / (float) h;
				float y1 = 0.5F - y / (float) h;

				// For a 16×16 sprite, texel (0,15) has x0 = y0 = -0.5, so a0 = -1 × 0.707 =
				// -0.707, the diagonal's lower-left end.
				float a0 = (x0 + y0) * DIAGONAL;
				float a1 = (x1 + y1) * DIAGONAL;
				// The across coordinate is y − x; a texel's lowest value is at its corner (x1, y0)
				// and its highest at (x0, y1).
				float d0 = (y0 - x1) * DIAGONAL;
				float d1 = (y1 - x0) * DIAGONAL;

				start = Math.min(start, a0);
				end = Math.max(end, a1);
				low = Math.min(low, d0);
				high = Math.max(high, d1);

				// Which edges face air: only those rims are drawn.
				int edge = (x == 0 || !solid[y][x - 1] ? 1 : 0) | (x == w - 1 || !solid[y][x + 1] ? 2 : 0)
					| (y == h - 1 || !solid[y + 1][x] ? 4 : 0) | (y == 0 || !solid[y - 1][x] ? 8 : 0);

				pixels.add(new Pixel(x0, y0, x1, y1, edge));
			}
		}

		// A fully transparent sprite gives null, and so does no stencil.
		return pixels.isEmpty() ? null
			: new BladeWorkpieceModel(sprite, pixels.toArray(Pixel[]::new), start, end, (low + high) / 2F, bottom, top - bottom);
	}

	/**
	 * The source profile reshaped to this blade: width and curve are measured
	 * station by station along the blade's diagonal. Cached per source.
	 */
	public WorkpieceVisual profile(WorkpieceVisual source)
	{
		WorkpieceVisual cached = this.profiles.get(source);
		if (cached != null)
			return cached;

		float[] width = new float[WorkpieceVisual.SEGMENTS];
		float[] curve = new float[WorkpieceVisual.SEGMENTS];
		float[] thickness = new float[WorkpieceVisual.SEGMENTS];

		// This maps the diagonal extent onto the source length; an extent of 1.414 with length 1.0
		// gives a scale of about 0.707.
		float scale = source.length() / (this.end - this.start);

		for (int s = 0; s < width.length; s++)
		{
			// Twelve equal slices of the diagonal, one per station of the source arrays.
			float a0 = this.start + (this.end - this.start) * s / width.length;
			float a1 = this.start + (this.end - this.start) * (s + 1) / width.length;

			float lo = Float.POSITIVE_INFINITY;
			float hi = Float.NEGATIVE_INFINITY;
			for (Pixel px : this.pixels)
			{
				// Skips texels whose projected span lies wholly outside this slice.
				if ((px.x1 + px.y1) * DIAGONAL < a0 || (px.x0 + px.y0) * DIAGONAL > a1)
					continue;
				lo = Math.min(lo, (px.y0 - px.x1) * DIAGONAL);
				hi = Math.max(hi, (px.y1 - px.x0) * DIAGONAL);
			}

			// An empty station keeps the source's values.
			width[s] = Float.isFinite(lo) ? Math.max(0.005F, (hi - lo) * scale) : source.width()[s];
			// Curve is how far the slice's midpoint sits from the blade's overall middle, scaled.
			curve[s] = Float.isFinite(lo) ? (this.across - (lo + hi) / 2F) * scale : source.curve()[s];
			thickness[s] = this.depth * scale;
		}

		WorkpieceVisual profile = new WorkpieceVisual(source.id(), source.billetLength(), source.billetWidth(),
			source.billetThickness(), source.length(), width, thickness, curve, source.lift(), 0F, source.sockets());
		this.profiles.put(source, profile);
		return profile;
	}

	/**
	 * Places the stencil so its diagonal spans the given length, optionally
	 * turned over.
	 */
	public void pose(PoseStack pose, float length, boolean flipped)
	{
		float scale = length / (this.end - this.start);
		// Turning over raises the stencil by its scaled depth first, so after the 180° turn it
		// still rests on the same base.
		if (flipped) {
            pose.m_252880_(0F, this.depth * scale, 0F);
            pose.m_252781_(Axis.f_252529_.m_252977_(180F));
        }
		// Centres the diagonal's midpoint on the origin, sets the bottom face at zero and offsets
		// the across middle.
		pose.m_252880_(-(this.start + this.end) / 2 * scale, -this.bottom * scale, this.across * scale);
		// Lay the sprite plane down, then turn its diagonal onto the length axis.
		pose.m_252781_(Axis.f_252529_.m_252977_(-90F));
		pose.m_252781_(Axis.f_252403_.m_252977_(-45F));
		pose.m_85841_(scale, scale, scale);
	}

	/**
	 * Draws the stencil, each texel colored by the heat of its zone.
	 */
	public void render(PoseStack pose, MultiBufferSource buffers, WorkpieceVisual visual, ProcessState state,
		int[] heat, int cold, int light)
	{
		pose.m_85836_();
		// Balanced by the pop at the end, so the caller's pose is left unchanged.
		pose(pose, visual.length(), state.flipped);

		VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
		TextureAtlasSprite metal = RenderUtil.sprite(ImmersiveSmithing.id("block/billet"));

		for (Pixel px : this.pixels)
		{
			// The texel centre projected onto the diagonal and normalised, so u runs 0 at start to
			// 1 at end.
			float u = ((px.x0 + px.x1 + px.y0 + px.y1) / 2F * DIAGONAL - this.start) / (this.end - this.start);
			int zone = ThermalRules.zoneAt(u);
			// Zones past the end of the heat array count as heat 0.
			float h = ThermalProfile.fraction(zone < heat.length ? heat[zone] : 0);

			// Where a fitted part covers the plate, the item's own sprite is drawn, unheated.
			boolean held = held(state, u);
			int color = held ? 0xFFFFFF : HeatColors.color(h, cold);
			int blockLight = held ? light : HeatColors.light(h, light);
			TextureAtlasSprite face = held ? this.sprite : metal;

			face(vc, pose, face, px.x0, px.y0, px.x1, px.y1, this.bottom + this.depth, color, blockLight, 1F);
			// The back face faces -z and is darkened 20% toward black.
			face(vc, pose, face, px.x0, px.y0, px.x1, px.y1, this.bottom, RenderUtil.mixColor(color, 0x000000, 0.2F), blockLight, -1F);

			// Rims only on the sides that face air.
			if ((px.edges & 1) != 0)
				side(vc, pose, metal, px.x0, px.y0, px.x0, px.y1, color, blockLight, -1F, 0F);
			if ((px.edges & 2) != 0)
				side(vc, pose, metal, px.x1, px.y1, px.x1, px.y0, color, blockLight, 1F, 0F);
			if ((px.edges & 4) != 0)
				side(vc, pose, metal, px.x1, px.y0, px.x0, px.y0, color, blockLight, 0F, -1F);
			if ((px.edges & 8) != 0)
				side(vc, pose, metal, px.x0, px.y1, px.x1, px.y1, color, blockLight, 0F, 1F);
		}

		pose.m_85849_();
	}

	/**
	 * Whether an attached grip, haft or strap (below 30% of the length) or a
	 * guard (20% to 40%) covers the plate at u.
	 */
	private static boolean held(ProcessState state, float u)
	{
		for (ProcessState.Socket socket : state.sockets)
		{
			if (!socket.attached())
				continue;

			// The ranges overlap: between 0.20 and 0.30 either kind of socket holds the plate.
			if ((socket.name().equals("grip") || socket.name().equals("haft") || socket.name().equals("strap")) && u < 0.30F)
				return true;

			if (socket.name().equals("guard") && u >= 0.20F && u < 0.40F)
				return true;
		}
		return false;
	}

	/** One face of a texel's plate. */
	private static void face(VertexConsumer vc, PoseStack pose, TextureAtlasSprite sprite, float x0, float y0, float x1, float y1,
		float z, int color, int light, float normalZ)
	{
		vertex(vc, pose, sprite, x0, y0, z, color, light, 0F, 0F, normalZ);
		vertex(vc, pose, sprite, x1, y0, z, color, light, 0F, 0F, normalZ);
		vertex(vc, pose, sprite, x1, y1, z, color, light, 0F, 0F, normalZ);
		vertex(vc, pose, sprite, x0, y1, z, color, light, 0F, 0F, normalZ);
	}

	/** One rim strip, normal pointing out of the blade. */
	private void side(VertexConsumer vc, PoseStack pose, TextureAtlasSprite sprite, float ax, float ay, float bx, float by,
		int color, int light, float normalX, float normalY)
	{
		vertex(vc, pose, sprite, ax, ay, this.bottom, color, light, normalX, normalY, 0F);
		vertex(vc, pose, sprite, bx, by, this.bottom, color, light, normalX, normalY, 0F);
		vertex(vc, pose, sprite, bx, by, this.bottom + this.depth, color, light, normalX, normalY, 0F);
		vertex(vc, pose, sprite, ax, ay, this.bottom + this.depth, color, light, normalX, normalY, 0F);
	}

	/** A vertex in the blade's plane, with UVs taken from its position in the sprite. */
	private static void vertex(VertexConsumer vc, PoseStack pose, TextureAtlasSprite sprite, float x, float y, float z,
		int color, int light, float normalX, float normalY, float normalZ)
	{
		// Maps x and y from -0.5..0.5 onto 0..16, with v flipped because y grows upward.
		float fu = (x + 0.5F) * 16F;
		float fv = (0.5F - y) * 16F;

		vc.m_252986_(pose.m_85850_().m_252922_(), x, y, z)
			.m_6122_(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, 0xFF)
			.m_7421_(sprite.m_118367_(fu), sprite.m_118393_(fv))
			.m_86008_(OverlayTexture.f_118083_)
			.m_85969_(light)
			.m_252939_(pose.m_85850_().m_252943_(), normalX, normalY, normalZ)
			.m_5752_();
	}
}
