// Stand-in for Minecraft 1.20.1's Style: a text colour (a ChatFormatting colour or RGB) and the bold/italic/...
// flags; immutable.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public final class Style {
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    @Nullable
    private final Integer color;
    private final Set<ChatFormatting> formats;

    private Style(@Nullable Integer color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    /** The RGB colour, or null for the default. */
    @Nullable
    public Integer color() {
        return color;
    }

    /** The non-colour formats set (bold, italic, ...). */
    public Set<ChatFormatting> formats() {
        return EnumSet.copyOf(formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : formats);
    }

    /** This style with a format applied: a colour replaces the colour, RESET clears all. */
    public Style withFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return f_131099_;
        }
        if (format.isColor()) {
            return new Style(format.color(), formats);
        }
        Set<ChatFormatting> next = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        next.add(format);
        return new Style(color, next);
    }

    public Style withColor(@Nullable Integer rgb) {
        return new Style(rgb, formats);
    }

    /** This style with {@code other}'s set values on top. */
    public Style applyTo(Style other) {
        Set<ChatFormatting> next = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        next.addAll(other.formats);
        // Here the other style's colour wins. The game's applyTo does the reverse: it keeps this
        // style's set values and fills only the unset ones from the other style. Flags here can
        // only be added, never set to false.
        return new Style(other.color != null ? other.color : color, next);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && s.formats.equals(formats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, formats);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "none" : String.format("#%06X", color)) + ", " + formats + "}";
    }
}
