// Stand-in for Minecraft 1.20.1's PlayerList: the players on a server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** placeNewPlayer: the player joins the list and its level, over the given connection */
    public void m_11261_(Connection connection, ServerPlayer player) {
        // Joining here skips the game's saved-data load and join messages.
        player.f_8906_ = new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        player.m_284548_().m_8834_(player);
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        // This is an unmodifiable view; the game returns its live, mutable list.
        return Collections.unmodifiableList(players);
    }

    /** getPlayer */
    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(id)) {
                return p;
            }
        }
        return null;
    }

}
