package com.selradex.immersivesmithing.client.work;

import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.WorkActionPacket;
import com.selradex.immersivesmithing.work.SmithingActionService;
import com.selradex.immersivesmithing.work.WorkAction;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Client side of work actions: turns player input into requests sent to the server.
 */
public final class WorkClient {

    /**
     * Pre-incremented, so the first sequence is 1 and -1 stays free to mean "not sent".
     */
    private static int sequence;

    /**
     * Sends one request for the station at {@code pos}.
     *
     * <p>Returns the sequence it was sent under, or -1 if nothing was sent. The
     * station's instance id is read from the block entity and sent with the request.
     * Non-finite coordinates are sent as zero.
     */
    public static int send(BlockPos pos, WorkAction action, int target, float u, float v, int flags) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91403_() == null) return -1;
        BlockEntity be = mc.f_91073_.m_7702_(pos);
        // No request is sent and no sequence is used up unless the block entity resolves to a
        // station.
        if (SmithingActionService.stationOf(be) == null) return -1;
        int seq = ++sequence;
        ModNetwork.toServer(new WorkActionPacket(pos, SmithingActionService.instanceOf(be), action, seq,
                target, Float.isFinite(u) ? u : 0f, Float.isFinite(v) ? v : 0f, flags));
        return seq;
    }

    public static int send(BlockPos pos, WorkAction action) {
        // -1 target and zero coordinates and flags are used for actions that aim at nothing in
        // particular.
        return send(pos, action, -1, 0f, 0f, 0);
    }

    private WorkClient() {}
}
