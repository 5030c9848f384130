// Stand-in for Minecraft 1.20.1's KeyMapping (and Forge's constructor): a binding whose state the host drives.
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

/**
 * A named binding whose down state and click count the host drives with set/click (by key) or m_7249_/click (by
 * mapping).
 */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    /**
     * The category and the conflict context are dropped; Forge's KeyMapping keeps both, and its
     * isDown also requires the context to be active.
     */
    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = type.m_84895_(keyCode);
        this.key = defaultKey;
        ALL.add(this);
    }

    // --- The game's members ------------------------------------------------------------------------------------

    public boolean m_90832_(int keyCode, int scanCode) {
        if (keyCode == InputConstants.KEY_UNKNOWN) {
            return key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode;
        }
        return key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }

    public boolean m_90830_(int button) {
        return key.m_84868_() == InputConstants.Type.MOUSE && key.m_84873_() == button;
    }

    public boolean m_90862_() {
        return key.m_84873_() == InputConstants.KEY_UNKNOWN;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public Component m_90863_() {
        return key.m_84874_();
    }

    public boolean m_90857_() {
        return down;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    // --- Host side ---------------------------------------------------------------------------------------------

    /** One press of this mapping: it counts a click, which m_90859_ then reads. */
    public void click() {
        clickCount++;
    }

    @Override
    public String toString() {
        return name + "=" + key;
    }
}
