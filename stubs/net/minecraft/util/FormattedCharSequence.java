// Stand-in for Minecraft 1.20.1's FormattedCharSequence: one laid-out line of text (its plain text here).
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The line's plain text. */
    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
