// Stand-in for Forge 47's FMLEnvironment: which side this process is. Settable, since the host is an integrated
// client+server by default (CLIENT) and a test may play a dedicated server.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The physical side of this process; {@link Dist#CLIENT} unless a host or test sets another. */
    public static volatile Dist dist = Dist.CLIENT;
    /**
     * Fixed false; Forge sets it true outside development runs.
     */
    public static final boolean production = false;

    private FMLEnvironment() {
    }
}
