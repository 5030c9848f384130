// Stand-in for Minecraft 1.20.1's chat Component: text, translation keys with arguments, siblings and styles;
// getString() resolves keys through the loaded language.
package net.minecraft.network.chat;

import java.util.List;

import com.mojang.brigadier.Message;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message {
    Object m_214077_();

    List<Component> m_7360_();

    MutableComponent m_6881_();

    @Override
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args));
    }

    static MutableComponent m_264568_(String key, String fallback) {
        return new MutableComponent(new TranslatableContents(key, fallback, new Object[0]));
    }
}
