package com.selradex.immersivesmithing.client.presentation.geo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.client.work.BladeWorkpieceModel;
import com.selradex.immersivesmithing.client.work.HeatColors;
import com.selradex.immersivesmithing.client.work.WorkpieceRenderer;
import com.selradex.immersivesmithing.client.work.WorkpieceShape;
import com.selradex.immersivesmithing.client.work.WorkpieceVisuals;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.item.SmithingTongsItem;
import com.selradex.immersivesmithing.item.SmithingToolItem;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Both smithing tools.
 *
 * <p>Draws the GeckoLib model where one is baked and the context is not the
 * GUI; otherwise draws the flat sprite. In both cases a workpiece held in the
 * tongs is drawn with it.
 */
public final class SmithingToolRenderer extends GeoItemRenderer<SmithingToolItem> {

    /** Every tool model and its unpacked base model, captured while models bake. */
    private static volatile Map<Item, BakedModel> baseModels = Map.of();

    /**
     * Built on the first call to get() and reused after that; the null check is not synchronized.
     */
    private static SmithingToolRenderer instance;

    /** Where a held piece is seated on the flat sprite's jaws. */
    private static final float JAW_X = 0.75F;
    private static final float JAW_Y = 0.75F;
    private static final float JAW_Z = 0.5F;

    /** The longest dimension a held piece is ever drawn at, in blocks. */
    private static final float MAX_PIECE_SPAN = 0.42F;

    private static final int SHAPE_CACHE_LIMIT = 64;

    /**
     * Access order is on, so every get() moves an entry to the newest end and counts as a write.
     * That is why every read, not just every put, holds the SHAPES lock.
     */
    private static final LinkedHashMap<UUID, CachedShape> SHAPES =
            new LinkedHashMap<>(16, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<UUID, CachedShape> eldest) {
                    // Once a 65th shape goes in, the least recently used one is dropped, so the
                    // cache never holds more than 64 pieces.
                    return size() > SHAPE_CACHE_LIMIT;
                }
            };

    /**
     * A cached shape is reused only while all five keys match. The work is compared by content
     * hash, and the target model by instance, so a model re-bake invalidates it.
     */
    private record CachedShape(int workHash, boolean flipped, int generation,
                               ResourceLocation visualId, BakedModel targetModel,
                               WorkpieceShape shape) {}

    private SmithingToolRenderer() {
        super(new SmithingToolModel());
        addRenderLayer(new AnchorLayer(this));
    }

    public static SmithingToolRenderer get() {
        if (instance == null) {
            instance = new SmithingToolRenderer();
        }
        return instance;
    }

    /**
     * Every tool's baked model becomes a {@link CustomToolModel}, so it is drawn
     * by this renderer. The original is kept, wrapped in a {@link RenderDelegate},
     * for the flat sprite.
     */
    public static void modifyModels(ModelEvent.ModifyBakingResult event) {
        // Built separately and then published in one volatile write, so a renderer reading
        // baseModels sees either the old map or the whole new one.
        Map<Item, BakedModel> next = new IdentityHashMap<>();
        for (SmithingTier tier : SmithingTier.values()) {
            for (Item item : new Item[]{ModItems.tongs(tier), ModItems.hammer(tier)}) {
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                // An item with no registry key or no inventory model gets no base entry, and
                // renderSprite then draws nothing for it.
                if (id == null) {
                    continue;
                }
                ModelResourceLocation modelId = new ModelResourceLocation(id, "inventory");
                BakedModel model = event.getModels().get(modelId);
                if (model == null) {
                    continue;
                }
                // The delegate must wrap the model taken from the event before the next line
                // replaces it there; otherwise it would wrap the CustomToolModel and the sprite
                // draw would route back into this renderer.
                next.put(item, new RenderDelegate(model));
                event.getModels().put(modelId, new CustomToolModel(model));
            }
        }
        baseModels = Map.copyOf(next);
        // Cached shapes hold baked models from the previous bake, so they are dropped when new
        // models arrive.
        synchronized (SHAPES) {
            SHAPES.clear();
        }
        SmithingToolModel.reset();
    }

    /**
     * Whether the stack's model is routed through this renderer and its base
     * model is a plain sprite without overrides.
     */
    public static boolean modelContract(ItemStack stack) {
        // True only when both wrappers from modifyModels are in place: the routed model sends
        // drawing here, and the delegate draws plainly. Neither may carry overrides.
        BakedModel routed = Minecraft.m_91087_().m_91291_()
                .m_174264_(stack, Minecraft.m_91087_().f_91073_, null, 0);
        BakedModel delegate = baseModels.get(stack.m_41720_());
        return routed instanceof CustomToolModel
                && routed.m_7521_()
                && routed.m_7343_() == ItemOverrides.f_111734_
                && delegate instanceof RenderDelegate
                && !delegate.m_7521_()
                && delegate.m_7343_() == ItemOverrides.f_111734_;
    }

    /** The tool's own object model is among those GeckoLib baked. */
    public static boolean geckoReady(ItemStack stack) {
        if (!(stack.m_41720_() instanceof SmithingToolItem tool)) {
            return false;
        }
        return GeckoLibCache.getBakedModels()
                .get(get().getGeoModel().getModelResource(tool)) != null;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType,
                          PoseStack poseStack, MultiBufferSource bufferSource,
                          int packedLight, int packedOverlay) {
        // A stack that is not a smithing tool draws nothing.
        if (!(stack.m_41720_() instanceof SmithingToolItem tool)) {
            return;
        }
        // The GUI, or a tool whose GeckoLib model is not baked, gets the flat sprite.
        boolean gecko = transformType != ItemDisplayContext.GUI
                && GeckoLibCache.getBakedModels()
                .get(getGeoModel().getModelResource(tool)) != null;
        if (!gecko) {
            renderSprite(stack, poseStack, bufferSource, packedLight, packedOverlay);
            return;
        }
        super.m_108829_(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
    }

    /**
     * The flat tool, plus the piece in its jaws.
     */
    private void renderSprite(ItemStack stack, PoseStack poseStack,
                              MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Without a captured base model, neither the sprite nor the piece is drawn.
        BakedModel base = baseModels.get(stack.m_41720_());
        if (base == null) {
            return;
        }
        WorkpieceData piece = WorkpieceCodec.getHeld(stack).orElse(null);
        // The piece has its own push and pop, so the jaw offset and 45 degree turn do not carry
        // over to the sprite.
        if (piece != null) {
            poseStack.m_85836_();
            poseStack.m_252880_(JAW_X, JAW_Y, JAW_Z);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(45));
            drawPiece(piece, poseStack, bufferSource, packedLight);
            poseStack.m_85849_();
        }
        // The base sprite model, centred in the block.
        poseStack.m_85836_();
        poseStack.m_252880_(0.5F, 0.5F, 0.5F);
        // Drawn with the delegate, which reports no custom renderer, so the item renderer draws
        // its quads instead of calling this renderer again.
        Minecraft.m_91087_().m_91291_().m_115143_(stack,
                ItemDisplayContext.NONE, false, poseStack, bufferSource,
                packedLight, packedOverlay, base);
        poseStack.m_85849_();
    }

    /**
     * The held piece, scaled to fit the jaws. Shared by the sprite and the
     * object model's anchor layer, so both draw the same piece the same way.
     */
    static void drawPiece(WorkpieceData piece, PoseStack poseStack,
                          MultiBufferSource bufferSource, int packedLight) {
        ProcessState process = piece.process();
        WorkpieceShape shape = shape(piece);
        BladeWorkpieceModel blade = BladeWorkpieceModel.get(piece.target(), shape.visual);
        float span = 0f;
        for (float w : shape.width) {
            span = Math.max(span, w);
        }
        // The longest dimension has a floor of 0.72. Every piece no longer than that draws at 0.42
        // / 0.72 ≈ 0.58, and a piece 1.4 long draws at 0.3.
        float scale = MAX_PIECE_SPAN / Math.max(0.72F, Math.max(shape.length, span));
        poseStack.m_85836_();
        // lie it along the shank, and hang it below the fork
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90));
        poseStack.m_85841_(scale, scale, scale);
        // This runs after the scale, so the offsets are in piece units. For example, length 1.0
        // and thickness 0.2 shift by 0.32 and -0.1 before scaling.
        poseStack.m_252880_(shape.length * 0.32F, -shape.maxThickness() * 0.5F, 0F);
        int coldColor = HeatColors.coldColor(piece.family().m_135815_());
        // The blade model is used only once the piece is fully worked or quenched, and only if one
        // exists for the target; otherwise the generic shape is drawn.
        if (blade != null && (process.allComplete() || process.stage.quenched())) {
            blade.render(poseStack, bufferSource, shape.visual, process, process.heat,
                    coldColor, packedLight);
        } else {
            WorkpieceRenderer.render(poseStack, bufferSource, shape, process.heat,
                    coldColor, packedLight, process, -1, false);
        }
        poseStack.m_85849_();
    }

    private static WorkpieceShape shape(WorkpieceData piece) {
        ProcessState process = piece.process();
        int workHash = Arrays.hashCode(process.work);
        int generation = WorkpieceVisuals.generation();
        ResourceLocation visualId = process.profile.visual();
        Minecraft mc = Minecraft.m_91087_();
        // Resolved outside the lock; the instance becomes part of the cache key.
        BakedModel targetModel = mc.m_91291_()
                .m_174264_(piece.target(), mc.f_91073_, null, 0);
        synchronized (SHAPES) {
            CachedShape cached = SHAPES.get(process.id);
            if (cached != null
                    && cached.workHash == workHash
                    && cached.flipped == process.flipped
                    && cached.generation == generation
                    && cached.visualId.equals(visualId)
                    && cached.targetModel == targetModel) {
                return cached.shape;
            }
            WorkpieceShape shape = WorkpieceShape.of(piece);
            SHAPES.put(process.id, new CachedShape(workHash, process.flipped, generation, visualId,
                    targetModel, shape));
            return shape;
        }
    }

    /** Finds the piece when Geckolib reaches the anchor bone. */
    private static final class AnchorLayer extends GeoRenderLayer<SmithingToolItem> {
        private AnchorLayer(SmithingToolRenderer renderer) {
            super(renderer);
        }

        @Override
        public void renderForBone(PoseStack poseStack, SmithingToolItem animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource,
                                  VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // Only the tongs hold a piece, and only at the bone named workpiece_anchor.
            if (!(animatable instanceof SmithingTongsItem)
                    || !"workpiece_anchor".equals(bone.getName())) {
                return;
            }
            SmithingToolRenderer tool = (SmithingToolRenderer) renderer;
            ItemStack stack = tool.getCurrentItemStack();
            WorkpieceData piece = stack == null ? null : WorkpieceCodec.getHeld(stack).orElse(null);
            if (piece == null) {
                return;
            }
            poseStack.m_85836_();
            // Bone pivots are in pixels; dividing by 16 gives blocks, so a pivot of 8 is half a
            // block.
            poseStack.m_252880_(bone.getPivotX() / 16F, bone.getPivotY() / 16F,
                    bone.getPivotZ() / 16F);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
            // A failing piece is logged and skipped, so the rest of the tongs model still draws
            // and the pose is still popped.
            try {
                drawPiece(piece, poseStack, bufferSource, packedLight);
            } catch (RuntimeException e) {
                ImmersiveSmithing.LOGGER.error("Could not draw the piece held in tongs", e);
            }
            poseStack.m_85849_();
            // Re-fetch the layer's buffer after drawing with other render types.
            bufferSource.m_6299_(renderType);
        }
    }

    /**
     * The model the game sees for each tool: a custom renderer, so the draw
     * goes through this renderer in every context.
     */
    private static final class CustomToolModel extends BakedModelWrapper<BakedModel> {
        private CustomToolModel(BakedModel original) {
            super(original);
        }

        /**
         * Reporting a custom renderer makes the game hand every draw of the tool to this renderer.
         */
        @Override
        public boolean m_7521_() {
            return true;
        }

        @Override
        public ItemOverrides m_7343_() {
            return ItemOverrides.f_111734_;
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext transformType, PoseStack poseStack,
                                         boolean applyLeftHandTransform) {
            // Use the wrapped model's display transforms.
            originalModel.applyTransform(transformType, poseStack, applyLeftHandTransform);
            // Returns the wrapper rather than the original, so the custom-renderer flag survives
            // the transform step.
            return this;
        }
    }

    /**
     * The sprite as a tool naturally presents itself: no override, no custom
     * renderer.
     */
    private static final class RenderDelegate extends BakedModelWrapper<BakedModel> {
        private RenderDelegate(BakedModel original) {
            super(original);
        }

        /**
         * Reporting no custom renderer keeps a draw of the sprite from looping back into this
         * renderer.
         */
        @Override
        public boolean m_7521_() {
            return false;
        }

        @Override
        public ItemOverrides m_7343_() {
            return ItemOverrides.f_111734_;
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext transformType, PoseStack poseStack,
                                         boolean applyLeftHandTransform) {
            originalModel.applyTransform(transformType, poseStack, applyLeftHandTransform);
            return this;
        }
    }
}
