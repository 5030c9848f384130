package com.selradex.immersivesmithing.client.presentation.geo;

import com.selradex.immersivesmithing.ImmersiveSmithing;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * A station model, named for one station: its model
 * {@code geo/<name>.geo.json}, its texture
 * {@code textures/entity/workstations/<name>.png}, and its clips
 * {@code animations/<name>.animation.json}. Its bones are posed each frame
 * by an optional {@link Poser}.
 */
public class StationRigModel<T extends GeoAnimatable> extends GeoModel<T> {

    /** Poses the block entity's bones each frame. */
    @FunctionalInterface
    public interface Poser<T> {
        /**
         * Called each frame with the frame's partial tick.
         */
        void pose(T animatable, BakedGeoModel model, float partialTick);
    }

    private final ResourceLocation model;
    private final ResourceLocation texture;
    private final ResourceLocation animations;
    @Nullable
    private final Poser<T> poser;

    /**
     * One name sets all three paths; for example, "forge_bellows" gives geo/forge_bellows.geo.json
     * and textures/entity/workstations/forge_bellows.png.
     */
    public StationRigModel(String name, @Nullable Poser<T> poser) {
        this.model = ImmersiveSmithing.id("geo/" + name + ".geo.json");
        this.texture = ImmersiveSmithing.id("textures/entity/workstations/" + name + ".png");
        this.animations = ImmersiveSmithing.id("animations/" + name + ".animation.json");
        this.poser = poser;
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return model;
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return animations;
    }

    /** The clip file. */
    public ResourceLocation animations() {
        return animations;
    }

    @Override
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        // Skips GeckoLib's animation processing; the poser sets the bones directly.
        setCustomAnimations(animatable, instanceId, animationState);
    }

    @Override
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        // Without a poser, the bones are left as they are.
        if (poser == null) {
            return;
        }
        // The baked model is looked up by this rig's own model path.
        BakedGeoModel baked = getBakedModel(model);
        poser.pose(animatable, baked, animationState.getPartialTick());
    }
}
