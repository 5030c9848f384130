/*
 * Carries a player's request to cast a count of an item from a forge session, numbered by a
 * sequence, to the server. There it is passed to SessionManager.castIngots on the main thread.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.minigame.SessionManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record CastIngotsPacket(int sessionId, int sequence, ResourceLocation item, int count) {
    public void encode(FriendlyByteBuf buf) {
        // Count is clamped to zero before writing, so a negative count from the caller reaches the
        // server as 0. Decode reads the four fields back in this same order.
        buf.m_130130_(sessionId).m_130130_(sequence).m_130085_(item).m_130130_(Math.max(0, count));
    }
    public static CastIngotsPacket decode(FriendlyByteBuf buf) {
        return new CastIngotsPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130281_(), buf.m_130242_());
    }
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // The sender is captured before queueing, and a packet with no sending player does nothing
        // inside the queued task.
        context.enqueueWork(() -> { if (player != null) SessionManager.castIngots(player, sessionId, sequence, item, count); });
        context.setPacketHandled(true);
    }
}
