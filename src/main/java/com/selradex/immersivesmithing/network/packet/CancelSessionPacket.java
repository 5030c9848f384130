/*
 * Carries a session id from client to server and hands it to SessionManager.cancel on the main
 * thread; the server sends no reply.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.minigame.SessionManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** The player closed the pattern book without the server closing it. */
public record CancelSessionPacket(int sessionId) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(sessionId);
    }

    public static CancelSessionPacket decode(FriendlyByteBuf buf) {
        return new CancelSessionPacket(buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // The sender is read on the network thread and used inside the queued task. A null sender,
        // meaning no player sent the packet, is ignored.
        context.enqueueWork(() -> { if (player != null) SessionManager.cancel(player, sessionId); });
        context.setPacketHandled(true);
    }
}
