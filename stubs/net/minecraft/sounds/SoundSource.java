// Stand-in for Minecraft 1.20.1's SoundSource: only the members this mod calls.
package net.minecraft.sounds;

/**
 * Ordinals differ from Minecraft's, which lists more categories between these.
 */
public enum SoundSource {
    MASTER,
    BLOCKS,
    PLAYERS
}
