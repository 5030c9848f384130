/*
 * Declares the hand-work key mappings with their default keys and conflict contexts, and registers
 * all eight through Forge's key-mapping event. It also offers a live held-state check and a
 * display name for any mapping. register must run during that event before the mappings are used;
 * held and name read whatever key the player has bound at the time of the call.
 */
package com.selradex.immersivesmithing.client.work;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/** Every key that hand-work uses, in one place. */
public final class WorkKeys {
    /**
     * Translation key shared by every mapping below, so they group under one heading in the
     * controls screen.
     */
    public static final String CATEGORY = "key.categories.immersive_smithing";

    public static final KeyMapping FOCUS = new KeyMapping("key.immersive_smithing.focus",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY);

    public static final KeyMapping NEXT = new KeyMapping("key.immersive_smithing.next_part",
            KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_RIGHT, CATEGORY);

    public static final KeyMapping PREVIOUS = new KeyMapping("key.immersive_smithing.previous_part",
            KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT, CATEGORY);

    /**
     * ACT is the only GUI-context mapping here; FOCUS and CAMERA are IN_GAME and the rest
     * UNIVERSAL, which Forge uses to decide when a mapping is active and which bindings conflict.
     */
    public static final KeyMapping ACT = new KeyMapping("key.immersive_smithing.act",
            KeyConflictContext.GUI, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_SPACE, CATEGORY);

    public static final KeyMapping FLIP = new KeyMapping("key.immersive_smithing.flip",
            KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);

    public static final KeyMapping HEAVY = new KeyMapping("key.immersive_smithing.heavy",
            KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT, CATEGORY);

    /**
     * A default code of -1 leaves camera mode without a default key; held reports it as not down
     * until the player binds one, because the keyboard check in held needs a positive code.
     */
    public static final KeyMapping CAMERA = new KeyMapping("key.immersive_smithing.camera_mode",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, -1, CATEGORY);

    public static final KeyMapping HELP = new KeyMapping("key.immersive_smithing.help",
            KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, CATEGORY);

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(FOCUS);
        event.register(NEXT);
        event.register(PREVIOUS);
        event.register(ACT);
        event.register(FLIP);
        event.register(HEAVY);
        event.register(CAMERA);
        event.register(HELP);
    }

    /**
     * Polls GLFW directly for the key currently bound to the mapping instead of waiting for a key
     * event, so callers can check it every frame. Mouse bindings go through the mouse-button
     * query, and everything else is tested as a keyboard key.
     */
    public static boolean held(KeyMapping mapping) {
        if (mapping.m_90862_()) return false;
        InputConstants.Key key = mapping.getKey();
        long window = Minecraft.m_91087_().m_91268_().m_85439_();
        if (key.m_84868_() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window, key.m_84873_()) == GLFW.GLFW_PRESS;
        }
        return key.m_84873_() > 0 && InputConstants.m_84830_(window, key.m_84873_());
    }

    public static Component name(KeyMapping mapping) {
        return mapping.m_90863_();
    }

    private WorkKeys() {
    }
}
