/*
 * A server-to-client notice that ends one book. The session id and reason are read back in the
 * order they are written, and handling is passed to client-only code.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** The server ended a pattern-book session; an empty reason closes it silently. */
public record CloseSessionPacket(int sessionId, Component reason) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(sessionId).m_130083_(reason);
    }

    public static CloseSessionPacket decode(FriendlyByteBuf buf) {
        return new CloseSessionPacket(buf.m_130242_(), buf.m_130238_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor keeps ClientPacketHandler from being touched on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.closeSession(this));
    }
}
