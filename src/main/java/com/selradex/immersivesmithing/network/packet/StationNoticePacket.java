/*
 * A server-to-client notice with a message and a failure flag, read back in the order written and
 * shown by client-only code.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** A station's answer to an action, shown as a notice; failures are marked. */
public record StationNoticePacket(Component message, boolean failure) {
    public void encode(FriendlyByteBuf buf) {
        // Message first, then the flag, matching decode.
        buf.m_130083_(message).writeBoolean(failure);
    }

    public static StationNoticePacket decode(FriendlyByteBuf buf) {
        return new StationNoticePacket(buf.m_130238_(), buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.stationNotice(this));
    }
}
