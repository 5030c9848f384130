/*
 * Routes short notices to a player. info sends them unflagged, warn flags them as failures, and
 * fail flags them and also plays the ACTION_FAIL sound. The String overloads put
 * "message.immersive_smithing." in front of the key before building the message. A real server
 * player with a non-null f_8906_ gets a StationNoticePacket that carries the failure flag; any
 * other player falls back to m_5661_ with true.
 */
package com.selradex.immersivesmithing.util;

import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.StationNoticePacket;
import com.selradex.immersivesmithing.registry.ModSounds;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.PacketDistributor;

/** Small player-facing action notices. */
public final class Feedback
{
    public static void info(Player player, String key, Object... args) { info(player, Component.m_237110_("message.immersive_smithing." + key, args)); }
    public static void info(Player player, Component message) { send(player, message, false); }

    public static void fail(Player player, String key, Object... args) { fail(player, Component.m_237110_("message.immersive_smithing." + key, args)); }

    public static void fail(Player player, Component message)
    {
        send(player, message, true);
        // The sound is passed to the player at volume 0.5 and pitch 1.0; warn has the same flag
        // but no sound.
        player.m_6330_(ModSounds.ACTION_FAIL.get(), SoundSource.BLOCKS, 0.5F, 1.0F);
    }

    public static void warn(Player player, Component message) { send(player, message, true); }

    private static void send(Player player, Component message, boolean failure)
    {
        // FakePlayer extends ServerPlayer, so it has to be excluded explicitly or it would be sent
        // a packet.
        if (player instanceof ServerPlayer sp && !(sp instanceof FakePlayer) && sp.f_8906_ != null)
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new StationNoticePacket(message, failure));
        else player.m_5661_(message, true);
    }

    private Feedback() {}
}
