/*
 * A server-to-client reply carrying an open or close flag and a position. Decode reads the fields
 * in the order encode writes them, and the client handler is reached only on the client side.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** The server's answer to a focus request: the work view at {@code pos} opens or closes. */
public record FocusPacket(boolean open, BlockPos pos) {
    public void encode(FriendlyByteBuf buf) {
        // The flag goes before the position; decode must read them in this order.
        buf.writeBoolean(open);
        buf.m_130064_(pos);
    }

    public static FocusPacket decode(FriendlyByteBuf buf) {
        return new FocusPacket(buf.readBoolean(), buf.m_130135_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.focus(this));
    }
}
