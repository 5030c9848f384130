// Stand-in for Minecraft 1.20.1's EditBox: a text field that really keeps and edits its value.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

/**
 * A text field that really keeps and edits its value (typing, backspace, delete, cursor keys) while focused, and
 * tells its responder of every change.
 */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    @Nullable private Component hint;
    @Nullable private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String m_94155_() {
        return value;
    }

    public void m_94144_(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = next.length();
        changed(next);
    }

    public void m_94151_(@Nullable Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_257771_(@Nullable Component hint) {
        this.hint = hint;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        // Cutting the value here does not call the responder, while Minecraft's EditBox reports
        // the shortened value.
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
        }
    }

    public void m_94120_() {
    }

    private boolean canEdit() {
        return f_93624_ && m_93696_() && editable;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canEdit()) {
            return false;
        }
        // The scanCode and modifiers are ignored here, so Ctrl word deletion, select-all, copy,
        // paste and Shift selection do nothing, unlike Minecraft's EditBox.
        switch (keyCode) {
            case 259 -> {
                if (cursor > 0) {
                    cursor--;
                    changed(value.substring(0, cursor) + value.substring(cursor + 1));
                }
            }
            case 261 -> {
                if (cursor < value.length()) {
                    changed(value.substring(0, cursor) + value.substring(cursor + 1));
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return f_93624_ && m_5953_(mouseX, mouseY);
    }

    private void changed(String next) {
        value = next;
        if (responder != null) {
            responder.accept(next);
        }
    }
}
