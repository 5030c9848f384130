// Stand-in for Minecraft 1.20.1's MouseHandler: the pointer position in window pixels, as the host sets it.
package net.minecraft.client;

public class MouseHandler {
    private double x;
    private double y;

    public double m_91589_() {
        return x;
    }

    public double m_91594_() {
        return y;
    }

    /** Host side: move the pointer (window pixels, not GUI-scaled). */
    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
