// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl: a player's connection. Packets sent are kept in order.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /**
     * All three arguments are ignored; the game keeps them.
     */
    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
    }
}
