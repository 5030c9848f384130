package com.selradex.immersivesmithing.client.presentation.geo;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.client.work.WorkpieceShape;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.item.SmithingTongsItem;
import com.selradex.immersivesmithing.item.SmithingToolItem;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * The hammer and the tongs as GeckoLib models. The hammer holds its rest pose;
 * the tongs' levers are driven by the workpiece they hold, with the grip, release
 * and carry clips layered on top.
 */
public final class SmithingToolModel extends GeoModel<SmithingToolItem> {

    public static final ResourceLocation TONGS_MODEL =
            ImmersiveSmithing.id("geo/smithing_tongs.geo.json");
    public static final ResourceLocation HAMMER_MODEL =
            ImmersiveSmithing.id("geo/smithing_hammer.geo.json");
    public static final ResourceLocation TONGS_ANIMATIONS =
            ImmersiveSmithing.id("animations/smithing_tongs.animation.json");
    public static final ResourceLocation HAMMER_ANIMATIONS =
            ImmersiveSmithing.id("animations/smithing_hammer.animation.json");

    /** Empty-jaw opening in degrees per lever. */
    static final float OPEN = 9.0F;
    /** The empty-jaw opening under reduced station motion. */
    static final float OPEN_REDUCED = 6.0F;

    /** Jaw transition per (entity, hand): when the held state changed and to which state. */
    private record Holder(int entity, InteractionHand hand) {}

    /**
     * changedAt starts far in the past, so a fresh record never counts as a recent transition.
     */
    private static final class Jaws {
        boolean loaded;
        double changedAt = -1_000_000_000.0;
    }

    /** Bounded, least recently used evicted first. */
    private static final int JAW_RECORDS = 64;

    /**
     * The map is access ordered, with eviction once it grows past JAW_RECORDS, so the least
     * recently used holder drops first. Lookups reorder entries, which is why they run under the
     * lock.
     */
    private static final Map<Holder, Jaws> JAWS = new LinkedHashMap<>(16, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(final Map.Entry<Holder, Jaws> eldest) {
            return size() > JAW_RECORDS;
        }
    };

    @Override
    public ResourceLocation getModelResource(final SmithingToolItem item) {
        return item instanceof SmithingTongsItem ? TONGS_MODEL : HAMMER_MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(final SmithingToolItem item) {
        String kind = item instanceof SmithingTongsItem ? "tongs" : "hammer";
        return ImmersiveSmithing.id("textures/item/tools/" + item.tier().m_7912_() + "_smithing_" + kind + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(final SmithingToolItem item) {
        return item instanceof SmithingTongsItem ? TONGS_ANIMATIONS : HAMMER_ANIMATIONS;
    }

    /** Skips GeckoLib's own animation processing; poses come only from {@link #setCustomAnimations}. */
    @Override
    public void handleAnimations(final SmithingToolItem item, final long instanceId,
            final AnimationState<SmithingToolItem> state) {
        // GeckoLib's controllers never run; every pose comes from setCustomAnimations.
        setCustomAnimations(item, instanceId, state);
    }

    @Override
    public void setCustomAnimations(final SmithingToolItem item, final long instanceId,
            final AnimationState<SmithingToolItem> state) {
        BakedGeoModel model = getBakedModel(getModelResource(item));
        if (item instanceof SmithingTongsItem) {
            ItemStack stack = state.getData(DataTickets.ITEMSTACK);
            ItemDisplayContext mode = state.getData(DataTickets.ITEM_RENDER_PERSPECTIVE);
            poseTongs(model, stack != null ? stack : ItemStack.f_41583_, mode, state.getPartialTick());
        } else {
            // The hammer stays at its rest pose.
            GeoClip.rest(model, "root", "handle", "head");
        }
    }

    /**
     * Poses the tongs' levers: the rig's opening when one is set, otherwise open
     * when empty and opened to the held piece's thickness when loaded. After a
     * change between empty and loaded the grip or release clip drives the jaws for
     * its baked length; loaded tongs in a third-person hand play the carry clip.
     */
    private static void poseTongs(final BakedGeoModel model, final ItemStack stack,
            @Nullable final ItemDisplayContext mode, final float partial) {
        // Every later step adds to the current rotation. Without this reset, lever and clip
        // offsets would pile up on each render.
        GeoClip.rest(model, "root", "lever_left", "lever_right", "jaw_left", "jaw_right");
        boolean reduced = ClientConfig.reducedStationMotion();
        // A rig opening overrides everything else.
        float rig = ToolRenderContext.rigOpening();
        // NaN means no rig opening is set.
        if (!Float.isNaN(rig)) {
            levers(model, rig);
            return;
        }
        Optional<WorkpieceData> held = WorkpieceCodec.getHeld(stack);
        boolean loaded = WorkpieceCodec.isHolding(stack);
        // Tongs that report holding but yield no piece fall back to 1 degree.
        float loadedAngle = held.map(SmithingToolModel::gripAngle).orElse(1.0F);
        float emptyAngle = reduced ? OPEN_REDUCED : OPEN;
        LivingEntity holder = ToolRenderContext.entity();
        InteractionHand hand = mode != null ? ToolRenderContext.hand(mode) : null;
        double now = holder != null ? holder.f_19797_ + partial : 0.0;

        // Without a holder and hand to track, the jaws snap to the held-state angle.
        float angle = loaded ? loadedAngle : emptyAngle;
        if (holder != null && hand != null) {
            Jaws jaws;
            synchronized (JAWS) {
                // A first sighting records the current state, so no grip or release clip plays
                // when the holder first appears.
                jaws = JAWS.computeIfAbsent(new Holder(holder.m_19879_(), hand), key -> {
                    Jaws fresh = new Jaws();
                    fresh.loaded = loaded;
                    return fresh;
                });
            }
            if (jaws.loaded != loaded) {
                jaws.loaded = loaded;
                jaws.changedAt = now;
            }
            double since = now - jaws.changedAt;
            double length = GeoClip.length(TONGS_ANIMATIONS, loaded ? "grip" : "release");
            // A missing clip has length 0, so no transition plays. since < 0 happens when now
            // falls below the recorded change, and then the clip is skipped.
            if (!reduced && since >= 0.0 && since < length) {
                // The transition clip drives the jaws; gripping also eases the
                // levers toward the loaded angle over the clip's length.
                GeoClip.apply(model, TONGS_ANIMATIONS, loaded ? "grip" : "release", since, 1.0f, false);
                if (loaded) {
                    // The levers ease open in step with the grip clip. Halfway through a 10-tick
                    // clip, that is half of loadedAngle.
                    addLevers(model, loadedAngle * (float) Mth.m_14008_(since / length, 0.0, 1.0));
                }
                // The final levers call is skipped here. During release the levers get no opening
                // beyond the clip's own motion.
                return;
            }
            // Loaded tongs in a third-person hand play the looping carry clip.
            if (loaded && !reduced
                    && (mode == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                            || mode == ItemDisplayContext.THIRD_PERSON_LEFT_HAND)) {
                // Carry falls through, so the lever angle below is still added on top of it.
                GeoClip.apply(model, TONGS_ANIMATIONS, "carry", now, 1.0f, true);
            }
        }
        levers(model, angle);
    }

    /**
     * Degrees each lever opens so the jaws clear the held piece's thickness at
     * display scale, clamped to 0.5..7.
     */
    static float gripAngle(final WorkpieceData piece) {
        // Example: length 0.6 and widest 0.5 give scale 0.42 / 0.72 ≈ 0.583. A thickness of 0.0625
        // then gives a gap of 0.583 px, and atan2(0.292 + 0.15, 6) ≈ 4.2 degrees.
        WorkpieceShape shape = WorkpieceShape.of(piece);
        float widest = 0.0F;
        for (float width : shape.width) {
            widest = Math.max(widest, width);
        }
        // The 0.72 floor caps the scale, so small pieces are not enlarged past that ratio.
        float scale = 0.42F / Math.max(0.72F, Math.max(shape.length, widest));
        float gapPixels = shape.maxThickness() * scale * 16.0F;
        return Mth.m_14036_((float) Math.toDegrees(Math.atan2(gapPixels / 2.0F + 0.15F, 6.0)), 0.5F, 7.0F);
    }

    /** Opens each lever by {@code degreesEach} from its current rotation. */
    private static void levers(final BakedGeoModel model, final float degreesEach) {
        addLevers(model, degreesEach);
    }

    private static void addLevers(final BakedGeoModel model, final float degreesEach) {
        // Converts degrees to radians.
        float radians = degreesEach * 0.017453292F;
        Optional<GeoBone> left = model.getBone("lever_left");
        Optional<GeoBone> right = model.getBone("lever_right");
        // Left opens at negative rotZ, right at positive.
        left.ifPresent(bone -> bone.setRotZ(bone.getRotZ() - radians));
        right.ifPresent(bone -> bone.setRotZ(bone.getRotZ() + radians));
    }

    /**
     * Drops all jaw records; the next render of each holder starts fresh with no transition.
     */
    public static void reset() {
        synchronized (JAWS) {
            JAWS.clear();
        }
    }

    static Minecraft mc() {
        return Minecraft.m_91087_();
    }
}
