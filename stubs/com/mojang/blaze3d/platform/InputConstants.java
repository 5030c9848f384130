// Stand-in for Minecraft 1.20.1's InputConstants: keys by type and code, and the raw key state a host sets.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_UNKNOWN = -1;
    /** Keys (GLFW key codes) currently held down, as the host sets them. */
    private static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();

    private InputConstants() {
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public synchronized Key m_84895_(int value) {
            Key key = keys.get(value);
            if (key == null) {
                key = new Key(prefix + "." + keyName(this, value), this, value);
                keys.put(value, key);
            }
            return key;
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type m_84868_() {
            return type;
        }

        public int m_84873_() {
            return value;
        }

        /** A letter or digit shows as itself; any other key by its translation key, e.g. "Left Alt" without one. */
        public Component m_84874_() {
            // Letters and digits get their name from the key code alone here, whereas Minecraft
            // asks GLFW for the layout's name of a keyboard key.
            if (type == Type.KEYSYM && (value >= 'A' && value <= 'Z' || value >= '0' && value <= '9')) {
                return Component.m_237113_(String.valueOf((char) value));
            }
            String last = name.substring(name.indexOf('.', name.indexOf('.') + 1) + 1);
            StringBuilder shown = new StringBuilder();
            for (String word : last.split("\\.")) {
                shown.append(shown.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1));
            }
            return Component.m_264568_(name, type == Type.MOUSE ? shown + " Button" : shown.toString());
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == KEY_UNKNOWN ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }

    /** Whether the key is held; the window handle is ignored, the state is what the host set. */
    public static boolean m_84830_(long window, int keyCode) {
        return DOWN.contains(keyCode);
    }

    private static String keyName(Type type, int value) {
        if (value == KEY_UNKNOWN) {
            return "unknown";
        }
        if (type == Type.MOUSE) {
            return switch (value) {
                case 0 -> "left";
                case 1 -> "right";
                case 2 -> "middle";
                default -> String.valueOf(value + 1);
            };
        }
        if (type == Type.SCANCODE) {
            return String.valueOf(value);
        }
        if (value >= 'A' && value <= 'Z' || value >= '0' && value <= '9') {
            return String.valueOf((char) Character.toLowerCase(value));
        }
        return switch (value) {
            case 32 -> "space";
            case 256 -> "escape";
            case 257 -> "enter";
            case 258 -> "tab";
            case 259 -> "backspace";
            case 261 -> "delete";
            case 262 -> "right";
            case 263 -> "left";
            case 264 -> "down";
            case 265 -> "up";
            case 335 -> "keypad.enter";
            case 340 -> "left.shift";
            case 341 -> "left.control";
            case 342 -> "left.alt";
            case 344 -> "right.shift";
            case 345 -> "right.control";
            case 346 -> "right.alt";
            case 47 -> "slash";
            default -> "unknown." + value;
        };
    }
}
