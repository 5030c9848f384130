// Stand-in for Minecraft 1.20.1's Font: measures and wraps text at a fixed 6 pixels per character.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Measures and wraps text with a fixed width per character (6 pixels), lines 9 pixels high. Nothing is drawn.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;

    /**
     * Six pixels per code point, formatting codes included; the game's Font adds each glyph's own
     * advance and skips section-sign codes.
     */
    public int m_92895_(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.text());
    }

    /** The longest start of the text that fits the width. */
    public String m_92834_(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= chars) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Wraps the text into lines no wider than the width, breaking at spaces where it can and at newlines. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        String all = text.getString();
        List<FormattedCharSequence> lines = new ArrayList<>();
        if (all.isEmpty()) {
            return lines;
        }
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : all.split("\n", -1)) {
            wrap(paragraph, perLine, lines);
        }
        return lines;
    }

    private static void wrap(String paragraph, int perLine, List<FormattedCharSequence> lines) {
        if (paragraph.isEmpty()) {
            lines.add(FormattedCharSequence.of(""));
            return;
        }
        StringBuilder line = new StringBuilder();
        for (String word : paragraph.split(" ", -1)) {
            int wordLength = word.codePointCount(0, word.length());
            int lineLength = line.codePointCount(0, line.length());
            if (lineLength > 0 && lineLength + 1 + wordLength <= perLine) {
                line.append(' ').append(word);
                continue;
            }
            if (lineLength > 0) {
                lines.add(FormattedCharSequence.of(line.toString()));
                line.setLength(0);
            }
            String rest = word;
            while (rest.codePointCount(0, rest.length()) > perLine) {
                int cut = rest.offsetByCodePoints(0, perLine);
                lines.add(FormattedCharSequence.of(rest.substring(0, cut)));
                rest = rest.substring(cut);
            }
            line.append(rest);
        }
        lines.add(FormattedCharSequence.of(line.toString()));
    }

    /** The plain text of a laid-out line. */
    public static String text(FormattedCharSequence line) {
        return line.text();
    }
}
