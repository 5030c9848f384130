// Stand-in for Minecraft 1.20.1's SpriteSet: the sprites a particle type's json names (none are stitched here).
package net.minecraft.client.particle;

/**
 * There are no methods here, while Minecraft's SpriteSet returns sprites by age or at random.
 */
public interface SpriteSet {
}
