// Stand-in for Minecraft 1.20.1's Particle: where it is, how it moves, its size, lifetime and colour. Not drawn.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import org.jetbrains.annotations.Nullable;

public class Particle {
    protected int f_107225_;
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float quadSize = 1.0F;
    @Nullable ParticleOptions options;

    protected Particle(ClientLevel level, double x, double y, double z) {
        // Position and speed are dropped and the lifetime is fixed at 20 ticks, while Minecraft's
        // Particle stores them and picks a random lifetime.
        this.f_107225_ = 20;
    }

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
    }

    public Particle m_6569_(float scale) {
        quadSize *= scale;
        return this;
    }

    public void m_107257_(int lifetime) {
        this.f_107225_ = lifetime;
    }

    public void m_107253_(float red, float green, float blue) {
        this.f_107227_ = red;
        this.f_107228_ = green;
        this.f_107229_ = blue;
    }

    // Readers for a host or test.
    @Nullable
    public ParticleOptions options() {
        return options;
    }
}
