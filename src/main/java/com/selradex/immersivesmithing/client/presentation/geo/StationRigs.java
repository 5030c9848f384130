package com.selradex.immersivesmithing.client.presentation.geo;

import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.config.ClientConfig;

import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;

/**
 * The two station rigs: the forge's bellows and the grindstone's wheel, posed
 * from their block entities' live values.
 */
public final class StationRigs {

    public static final StationRigModel<SmithsForgeBlockEntity> FORGE =
            new StationRigModel<>("forge_bellows", StationRigs::poseForge);
    public static final StationRigModel<SmithsGrindstoneBlockEntity> GRINDSTONE =
            new StationRigModel<>("grindstone_wheel", StationRigs::poseWheel);

    private static void poseForge(SmithsForgeBlockEntity forge, BakedGeoModel model, float partialTick) {
        // The pump clip plays for twelve ticks after the last pump; otherwise the bellows rest.
        GeoClip.rest(model, "root", "bellows_body", "bellows_board", "bellows_handle");
        // Includes the partial tick, so the clip runs smoothly. This is negative if the clock is
        // behind the last pump, and such values count as resting.
        double since = forge.clock() - forge.lastPump() + partialTick;
        if (since < 0 || since > 12) {
            return;
        }
        GeoClip.apply(model, FORGE.animations(), "pump", since,
                ClientConfig.reducedStationMotion() ? 0.5F : 1.0F, false);
    }

    private static void poseWheel(SmithsGrindstoneBlockEntity stone, BakedGeoModel model, float partialTick) {
        GeoClip.rest(model, "root", "wheel");
        float from = stone.wheelAngleO;
        float to = stone.wheelAngle;
        // Handles the wrap through 360. From 350 to 10 becomes 350 to 370, so halfway gives 360
        // rather than a backward spin through 180.
        if (to < from) {
            to += 360;
        }
        float angle = Mth.m_14179_(partialTick, from, to);
        if (ClientConfig.reducedStationMotion()) {
            // This halves the whole angle, not just the change between ticks.
            angle *= 0.5F;
        }
        // Degrees to radians; for example, 90 degrees gives about 1.571.
        float radians = angle * 0.017453292F;
        // added to the rest rotation, not replacing it
        model.getBone("wheel").ifPresent(wheel -> wheel.setRotX(wheel.getRotX() + radians));
    }

    private StationRigs() {
    }
}
