// Stand-in for Minecraft 1.20.1's Fluids: only the fluids this mod names.
package net.minecraft.world.level.material;

/**
 * Plain, unregistered fluids here, unlike Minecraft's registered ones.
 */
public final class Fluids {
    /** EMPTY */
    public static final Fluid f_76191_ = new Fluid();
    /** WATER */
    public static final Fluid f_76193_ = new Fluid();

    private Fluids() {
    }
}
