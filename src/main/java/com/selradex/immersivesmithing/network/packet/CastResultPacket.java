/*
 * Returns a forge session's state to the client after a cast: the cast stack, remaining molten
 * units, refreshed recipe entries and cast options, a message, and whether the session closed.
 * Entries and options use OpenForgeScreenPacket's list writers and readers, so both packets share
 * one wire layout for those lists.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.client.ClientPacketHandler;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record CastResultPacket(int sessionId, int sequence, ItemStack cast, int moltenUnits, List<OpenForgeScreenPacket.Entry> entries, List<OpenForgeScreenPacket.CastOption> castOptions, Component message, boolean closed) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(sessionId).m_130130_(sequence).m_130055_(cast).m_130130_(moltenUnits);
        OpenForgeScreenPacket.writeEntries(buf, entries);
        OpenForgeScreenPacket.writeCastOptions(buf, castOptions);
        buf.m_130083_(message).writeBoolean(closed);
    }
    public static CastResultPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the fields are read in exactly
        // the order encode wrote them. Reordering either side would shift every later field.
        return new CastResultPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130267_(), buf.m_130242_(), OpenForgeScreenPacket.readEntries(buf), OpenForgeScreenPacket.readCastOptions(buf), buf.m_130238_(), buf.readBoolean());
    }
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.castResult(this));
    }
}
