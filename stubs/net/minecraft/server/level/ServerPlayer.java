// Stand-in for Minecraft 1.20.1's ServerPlayer: a player on the server. What it is sent (system and action-bar
// messages) is kept in `received`, in order, for a host to print.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    /** What this player has been sent, oldest first. */
    public final List<Component> received = new ArrayList<>();
    /** 4 for the integrated server's owner; 0 for a plain player. */
    public int permissionLevel = 4;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        // The player starts at the origin; the game places a new player at the level's spawn.
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, new Connection(true), this);
    }

    /** An offline-mode player named name (its UUID comes from the name, as offline servers make it). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        this(server, level, new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    /** serverLevel */
    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements();

    /** getAdvancements */
    public net.minecraft.server.PlayerAdvancements m_8960_() {
        return advancements;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public void m_213846_(Component message) {
        received.add(message);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // The actionBar flag is dropped, so both kinds are recorded alike; the game sends each to
        // the client.
        received.add(message);
    }
}
