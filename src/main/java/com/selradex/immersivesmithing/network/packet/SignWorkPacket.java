/*
 * Carries an engraving from client to server with the slot and the stack the screen was opened
 * for. Encode writes slot, stack, title, a line count and then each line. Decode reads them back
 * in that order under the same bounds, failing on a count outside 0 to MAX_LINES. The handler
 * queues SigningService.sign on the main thread with all four fields.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.quality.SigningService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * The engraving for the piece in an inventory slot: its title and inscription lines. {@code piece}
 * is the stack the screen was opened for, so a piece that changed meanwhile is refused.
 */
public record SignWorkPacket(int slot, ItemStack piece, String title, List<String> inscription) {
    /** Wire bounds, above the largest limits the server config allows. */
    private static final int MAX_TEXT = 256;
    /**
     * decode refuses any packet with more lines than this.
     */
    private static final int MAX_LINES = 16;

    public void encode(FriendlyByteBuf buf) {
        // Strings are written with the MAX_TEXT bound and decode reads them with the same bound,
        // so both sides change together when it does.
        buf.m_130130_(slot).m_130055_(piece).m_130072_(title, MAX_TEXT);
        // The count goes before the lines so decode knows how many strings to read.
        buf.m_130130_(inscription.size());
        for (String line : inscription) {
            buf.m_130072_(line, MAX_TEXT);
        }
    }

    public static SignWorkPacket decode(FriendlyByteBuf buf) {
        final int slot = buf.m_130242_();
        final ItemStack piece = buf.m_130267_();
        final String title = buf.m_130136_(MAX_TEXT);
        final int count = buf.m_130242_();
        // A negative or oversized count fails the packet before any list is read.
        if (count < 0 || count > MAX_LINES) {
            throw new IllegalArgumentException("inscription of " + count + " lines exceeds " + MAX_LINES);
        }
        // The count is already bounded, so the preallocation is at most 16 slots.
        final List<String> lines = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            lines.add(buf.m_130136_(MAX_TEXT));
        }
        // List.copyOf makes the record's list unmodifiable.
        return new SignWorkPacket(slot, piece, title, List.copyOf(lines));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // The sender is null unless a player sent the packet; signing runs on the main thread.
        context.enqueueWork(() -> { if (player != null) SigningService.sign(player, slot, piece, title, inscription); });
        context.setPacketHandled(true);
    }
}
