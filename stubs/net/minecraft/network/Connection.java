// Stand-in for Minecraft 1.20.1's Connection: only whether it is an in-process (memory) connection.
package net.minecraft.network;

/**
 * Built from a fixed flag, unlike the game's Connection, which takes a packet direction and
 * reports memory only when its channel is a local one.
 */
public class Connection {
    private final boolean memory;

    /** {@code memory}: the integrated server's in-process link (true) or a remote one (false). */
    public Connection(boolean memory) {
        this.memory = memory;
    }

    public boolean m_129531_() {
        return memory;
    }
}
