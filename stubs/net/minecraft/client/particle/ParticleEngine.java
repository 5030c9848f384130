// Stand-in for Minecraft 1.20.1's ParticleEngine: makes and keeps the particles asked for; none is drawn.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import org.jetbrains.annotations.Nullable;

/**
 * Makes and keeps the particles asked for (the newest 16384); none is drawn or ticked.
 */
public class ParticleEngine {
    private static final int LIMIT = 16384;
    private final Deque<Particle> particles = new ArrayDeque<>();

    @Nullable
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        // Always a plain Particle here, while Minecraft's engine asks the type's registered
        // provider and gives null when there is none.
        Particle particle = new Particle(Minecraft.m_91087_().f_91073_, x, y, z, xd, yd, zd);
        particle.options = options;
        m_107344_(particle);
        return particle;
    }

    public void m_107344_(Particle particle) {
        if (particles.size() >= LIMIT) {
            particles.removeFirst();
        }
        particles.addLast(particle);
    }

    /** The particles made so far, oldest first. */
    public List<Particle> particles() {
        return new ArrayList<>(particles);
    }

    public void clear() {
        particles.clear();
    }

    /** Makes a particle type's provider from the sprites its json names. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }
}
