// Stand-in for Ponder's PonderPalette: the named colours scenes use.
package net.createmod.ponder.api;

/**
 * Ponder's palette has further colours; this stub keeps four.
 */
public enum PonderPalette {
    WHITE,
    RED,
    GREEN,
    BLUE
}
