// Stand-in for Forge's KeyConflictContext: where a key binding is active (anywhere, in a screen, in the world).
package net.minecraftforge.client.settings;

public enum KeyConflictContext {
    UNIVERSAL,
    GUI,
    IN_GAME
}
