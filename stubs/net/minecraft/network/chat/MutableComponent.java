// Stand-in for Minecraft 1.20.1's MutableComponent: contents, a style and siblings, changed in place.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.TranslatableContents;

public class MutableComponent implements Component {
    private final Object contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(Object contents) {
        this.contents = contents;
    }

    @Override
    public Object m_214077_() {
        return contents;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(contents);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    public MutableComponent m_6270_(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.withFormat(format);
        return this;
    }

    /** Sets the given style's values on top of this one's. */
    public MutableComponent m_130948_(Style other) {
        style = style.applyTo(other);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(contents instanceof TranslatableContents t ? t.resolve() : String.valueOf(contents));
        siblings.forEach(s -> b.append(s.getString()));
        return b.toString();
    }

    /** As the game prints a component: its contents (a translation shows its key and arguments), then its siblings. */
    @Override
    public String toString() {
        String own = contents instanceof String text ? "literal{" + text + "}" : String.valueOf(contents);
        // Only the siblings list is appended, unlabelled, and the style is never shown; the game
        // adds a bracketed part with style= and siblings= when either is non-empty.
        return siblings.isEmpty() ? own : own + siblings;
    }
}
