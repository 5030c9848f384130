// Stand-in for Minecraft 1.20.1's Fluid: a fluid type, compared by identity.
package net.minecraft.world.level.material;

/**
 * Concrete here; Minecraft's Fluid is abstract.
 */
public class Fluid {
}
