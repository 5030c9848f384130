// Stand-in for Minecraft 1.20.1's GameNarrator: keeps what would have been spoken.
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;

public class GameNarrator {
    private final List<String> spoken = new CopyOnWriteArrayList<>();
    private boolean active;

    /**
     * Always false, as active is never set; the game's narrator reports whether narration is on.
     */
    public boolean m_93316_() {
        return active;
    }

    public void m_168785_(Component text) {
        spoken.add(text.getString());
    }

    public void m_263195_(Component text) {
        if (active) {
            spoken.add(text.getString());
        }
    }
}
