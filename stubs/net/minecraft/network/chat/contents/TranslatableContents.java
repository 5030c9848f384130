// Stand-in for Minecraft 1.20.1's TranslatableContents: a key, its fallback and arguments; resolved through the
// loaded language, with %s and %1$s placeholders (and %% for a percent sign).
package net.minecraft.network.chat.contents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class TranslatableContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String m_237508_() {
        return key;
    }

    public Object[] m_237523_() {
        return args;
    }

    @Nullable
    public String fallback() {
        return fallback;
    }

    public String resolve() {
        String format = Language.m_128107_().m_118919_(key, fallback == null ? key : fallback);
        Matcher m = FORMAT.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(format, last, m.start());
            last = m.end();
            String type = m.group(2);
            if ("%".equals(type)) {
                out.append('%');
                continue;
            }
            if (!"s".equals(type)) {
                out.append(m.group());
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An index out of range or a missing argument yields empty text here; the game instead
            // shows the whole unformatted string when a placeholder is invalid.
            out.append(index >= 0 && index < args.length ? shown(args[index]) : "");
        }
        out.append(format.substring(last));
        return out.toString();
    }

    private static String shown(@Nullable Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + java.util.Arrays.toString(args) + "}";
    }
}
