/*
 * Lets a station camera pose replace the client camera's view. After vanilla setup has placed the
 * camera, this asks StationCamera for a pose at the current partial tick and, when one exists,
 * writes its yaw, pitch and position through the camera's own setters.
 */
package com.selradex.immersivesmithing.mixin.client;

import com.selradex.immersivesmithing.client.station.StationCamera;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While {@link StationCamera} supplies a pose, overrides the camera's rotation
 * and position at the end of setup. Only the camera moves, not the player.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {
    /**
     * Called with the pose's yaw and pitch, matching the parameter order of this signature.
     */
    @Shadow
    protected abstract void m_90572_(float yaw, float pitch);

    @Shadow
    protected abstract void m_90581_(Vec3 position);

    /**
     * Listing both method names with require = 0 means that if neither is found, the injection is
     * dropped instead of failing to load.
     */
    @Inject(method = {"setup", "m_90575_"}, at = @At("TAIL"), require = 0)
    private void immersive_smithing$workView(BlockGetter level, Entity entity, boolean detached,
                                              boolean mirrored, float partialTick, CallbackInfo ci) {
        // A null pose leaves vanilla's camera placement as it was.
        StationCamera.Pose pose = StationCamera.pose(partialTick);
        if (pose == null) {
            return;
        }
        m_90572_(pose.yaw(), pose.pitch());
        m_90581_(pose.position());
    }
}
