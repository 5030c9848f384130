// Stand-in for catnip's ScreenOpener: opens a screen on the client and remembers what it opened.
package net.createmod.catnip.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

public final class ScreenOpener {
    private static final List<Screen> OPENED = new ArrayList<>();

    private ScreenOpener() {
    }

    /** Opens {@code screen} (a transition animation would play; here it just opens). */
    public static void transitionTo(@Nullable Screen screen) {
        open(screen);
    }

    public static void open(@Nullable Screen screen) {
        if (screen != null) {
            OPENED.add(screen);
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            mc.m_91152_(screen);
        }
    }
}
