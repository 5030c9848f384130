// Stand-in for Minecraft 1.20.1's Options: the key mappings and settings this mod reads, with vanilla defaults.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";
    private static final String MULTIPLAYER = "key.categories.multiplayer";

    public final KeyMapping f_92085_ = new KeyMapping("key.forward", 87, MOVEMENT);
    public final KeyMapping f_92086_ = new KeyMapping("key.left", 65, MOVEMENT);
    public final KeyMapping f_92087_ = new KeyMapping("key.back", 83, MOVEMENT);
    public final KeyMapping f_92088_ = new KeyMapping("key.right", 68, MOVEMENT);
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", 32, MOVEMENT);
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69, INVENTORY);
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, GAMEPLAY);
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, GAMEPLAY);
    public final KeyMapping f_92098_ = new KeyMapping("key.chat", 84, MULTIPLAYER);
    public final KeyMapping f_92100_ = new KeyMapping("key.command", 47, MULTIPLAYER);
    public final KeyMapping[] f_92056_ = new KeyMapping[9];

    /** hideGui */
    public boolean f_92062_;
    /** The text background opacity, 0..1. */
    public double textBackgroundOpacity = 0.5;

    public Options() {
        for (int i = 0; i < 9; i++) {
            f_92056_[i] = new KeyMapping("key.hotbar." + (i + 1), 49 + i, INVENTORY);
        }
    }

    /** The text background colour, ARGB, at the configured opacity (the given default is not used). */
    public int m_92170_(float defaultOpacity) {
        return (int) (textBackgroundOpacity * 255.0) << 24;
    }
}
