// Stand-in for Minecraft 1.20.1's AbstractSoundInstance: the sound's event, source, volume, pitch and position.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation f_119570_;
    protected float f_119573_ = 1.0F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        // Source and random are not kept in this stub, unlike Minecraft, which stores both.
        this.f_119570_ = sound.m_11660_();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + f_119570_ + "]";
    }
}
