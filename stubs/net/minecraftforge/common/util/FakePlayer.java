// Stand-in for Forge 47's FakePlayer: a server player with no client behind it (machines, automation). Nothing is
// sent to it over the network.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) {
        // Unlike Forge's, this sets no connection and overrides nothing, so it ticks, takes damage
        // and dies.
        super(level.m_7654_(), level, name);
    }
}
