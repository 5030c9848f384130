// Stand-in for Minecraft 1.20.1's ClientLevel: the client's level; particles and sounds go to the client.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * The client's copy of a level; its particles go to the client's particle engine and its sounds to the client's
 * sound manager.
 */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public ClientLevel() {
        super(true);
    }

    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : m_142646_()) {
            if (e instanceof AbstractClientPlayer p) {
                out.add(p);
            }
        }
        return out;
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {
        Minecraft.m_91087_().f_91061_.m_107370_(particle, x, y, z, vx, vy, vz);
    }

    @Override
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
        // distanceDelay is ignored here, so the sound always plays at once, while Minecraft's
        // ClientLevel delays distant sounds when it is set.
        Minecraft.m_91087_().m_91106_().m_120367_(
                new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.m_216335_(f_46441_.m_188505_()),
                        x, y, z));
    }

    @Override
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
                        float pitch) {
        if (player == Minecraft.m_91087_().f_91074_) {
            m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch,
                    false);
        }
    }
}
