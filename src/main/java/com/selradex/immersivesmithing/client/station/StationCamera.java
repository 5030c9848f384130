package com.selradex.immersivesmithing.client.station;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The camera pose of the {@linkplain WorkView working view}.
 */
public final class StationCamera {
    /** Where the eye sits and how it is aimed. */
    public record Pose(Vec3 position, float yaw, float pitch) {
    }

    /** The work view's camera pose this frame, or null when it has none. */
    @Nullable
    public static Pose pose(float partialTick) {
        WorkView.hookAlive();
        WorkView.Pose p = WorkView.cameraPose(partialTick);
        // Copies WorkView's pose into this class's own record, so callers see only
        // StationCamera.Pose.
        return p == null ? null : new Pose(p.position(), p.yaw(), p.pitch());
    }

    private StationCamera() {
    }
}
