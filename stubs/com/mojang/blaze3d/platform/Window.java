// Stand-in for Minecraft 1.20.1's Window: sizes only (no GL); the host may set them.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width = 1280;
    private int height = 720;
    private double guiScale = 2.0;

    public long m_85439_() {
        // A fixed handle of 1, where Minecraft returns the GLFW window handle.
        return 1L;
    }

    public int m_85441_() {
        return width;
    }

    public int m_85442_() {
        return height;
    }

    public int m_85443_() {
        return width;
    }

    public int m_85444_() {
        return height;
    }

    public int m_85445_() {
        return (int) Math.ceil(width / guiScale);
    }

    public int m_85446_() {
        return (int) Math.ceil(height / guiScale);
    }
}
