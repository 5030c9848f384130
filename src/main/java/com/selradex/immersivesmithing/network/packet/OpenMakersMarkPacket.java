/*
 * A server-to-client packet that opens the maker's mark screen for one inventory slot. The stack
 * in that slot goes with it so a later SignWorkPacket can return the same stack for comparison.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Opens the maker's mark screen for the piece in an inventory slot; the piece is sent back as the change check. */
public record OpenMakersMarkPacket(int slot, ItemStack piece) {
    public void encode(FriendlyByteBuf buf) {
        // Slot first, then the stack, matching the read order in decode.
        buf.m_130130_(slot).m_130055_(piece);
    }

    public static OpenMakersMarkPacket decode(FriendlyByteBuf buf) {
        return new OpenMakersMarkPacket(buf.m_130242_(), buf.m_130267_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openMakersMark(this));
    }
}
