// Stand-in for Minecraft 1.20.1's MouseHandler: the pointer position in window pixels, as the host sets it.
package net.minecraft.client;

public class MouseHandler {
    /**
     * Never assigned here, so both getters give 0.
     */
    private double x;
    private double y;

    public double m_91589_() {
        return x;
    }

    public double m_91594_() {
        return y;
    }
}
