// Stand-in for Minecraft 1.20.1's Util: only the members this mod calls.
package net.minecraft;

public final class Util {
    /** getMillis: a monotonic clock in milliseconds */
    public static long m_137550_() {
        return m_137569_() / 1000000L;
    }

    /** getNanos */
    public static long m_137569_() {
        return System.nanoTime();
    }

    private Util() {
    }
}
