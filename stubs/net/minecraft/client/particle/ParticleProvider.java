// Stand-in for Minecraft 1.20.1's ParticleProvider: makes the particle for one particle type's options.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

/**
 * There is no createParticle here, unlike Minecraft's, so a provider cannot make particles.
 */
public interface ParticleProvider<T extends ParticleOptions> {
}
