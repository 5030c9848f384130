// Stand-in for Minecraft 1.20.1's Tooltip: the message a widget shows on hover.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    /**
     * The message is dropped here, while Minecraft's Tooltip keeps it.
     */
    private Tooltip(Component message) {
    }

    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }
}
