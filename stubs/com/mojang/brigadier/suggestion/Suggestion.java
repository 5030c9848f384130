// Stand-in for Mojang brigadier's Suggestion: one completion text replacing a range of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public class Suggestion {
    private final StringRange range;
    private final String text;

    /**
     * The tooltip is dropped here, while Brigadier's Suggestion keeps it for getTooltip.
     */
    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() { return range; }
    public String getText() { return text; }

    @Override
    public String toString() {
        return text;
    }
}
