// Stand-in for Minecraft 1.20.1's FlameParticle: a small bright particle that drifts with its speed; not drawn.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;

public class FlameParticle extends Particle {
    FlameParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        /**
         * The sprites are dropped here, while Minecraft's provider keeps them to texture each
         * flame.
         */
        public Provider(SpriteSet sprites) {
        }
    }
}
