/*
 * A client-to-server packet carrying a recipe id for a session. The handler queues
 * SessionManager.select on the main thread, which checks owner, reach and family before anything
 * changes.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.minigame.SessionManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** The player picked a recipe in the pattern book. */
public record SelectForgeRecipePacket(int sessionId, ResourceLocation recipeId) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(sessionId).m_130085_(recipeId);
    }

    public static SelectForgeRecipePacket decode(FriendlyByteBuf buf) {
        return new SelectForgeRecipePacket(buf.m_130242_(), buf.m_130281_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // A null sender, meaning no player sent the packet, is ignored.
        context.enqueueWork(() -> { if (player != null) SessionManager.select(player, sessionId, recipeId); });
        context.setPacketHandled(true);
    }
}
