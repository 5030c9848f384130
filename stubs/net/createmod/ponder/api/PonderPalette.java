// Stand-in for Ponder's PonderPalette: the named colours scenes use.
package net.createmod.ponder.api;

public enum PonderPalette {
    WHITE(0xFF_eeeeee),
    RED(0xFF_ff5d6c),
    GREEN(0xFF_8cba51),
    BLUE(0xFF_5f6caf);

    PonderPalette(int color) {
    }
}
