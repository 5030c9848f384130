// Stand-in for Ponder's AbstractPonderScreen: the base of Ponder's screens.
package net.createmod.ponder.foundation.ui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class AbstractPonderScreen extends Screen {
    protected AbstractPonderScreen(Component title) {
        super(title);
    }
}
