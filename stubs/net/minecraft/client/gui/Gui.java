// Stand-in for Minecraft 1.20.1's Gui (the in-game HUD): keeps the overlay message it is given; draws nothing.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class Gui {
    @Nullable private Component overlayMessage;

    public Gui(Minecraft minecraft) {
    }

    /**
     * animateColor is ignored; the game's Gui uses it to cycle the message colour.
     */
    public void m_93063_(Component message, boolean animateColor) {
        this.overlayMessage = message;
    }

    /** The last action-bar message, or null. */
    @Nullable
    public Component overlayMessage() {
        return overlayMessage;
    }
}
