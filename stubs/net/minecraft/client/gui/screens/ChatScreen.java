// Stand-in for Minecraft 1.20.1's ChatScreen: the chat line, opened with its initial text.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    /**
     * The initial text is dropped here, while Minecraft's ChatScreen puts it in the input box.
     */
    public ChatScreen(String initial) {
        super(Component.m_237115_("chat_screen.title"));
    }
}
