// Stand-in for Minecraft 1.20.1's TagParser: reads SNBT text ({a:1b,b:"x",c:[1,2],d:[I;1,2]}) into tags. JSON
// objects read too (quoted keys, true/false as bytes).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/**
 * Errors here are IllegalArgumentException, carrying the text up to the failing index followed by
 * <--[HERE]; the game's parser throws Brigadier's checked CommandSyntaxException instead.
 */
public final class TagParser {
    private final String s;
    private int i;

    private TagParser(String s) {
        this.s = s;
    }

    /** Parses a compound; throws IllegalArgumentException on bad text. */
    public static CompoundTag parseCompound(String text) {
        TagParser p = new TagParser(text);
        p.ws();
        Tag tag = p.value();
        p.ws();
        if (p.i != p.s.length()) {
            throw p.error("Trailing data");
        }
        if (!(tag instanceof CompoundTag c)) {
            throw p.error("Expected a compound");
        }
        return c;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at: " + s.substring(0, Math.min(i, s.length())) + "<--[HERE]");
    }

    private void ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private void expect(char c) {
        ws();
        if (i >= s.length() || s.charAt(i) != c) {
            throw error("Expected '" + c + "'");
        }
        i++;
    }

    private Tag value() {
        ws();
        if (i >= s.length()) throw error("Expected value");
        char c = s.charAt(i);
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.m_129297_(quoted());
        return primitive(unquoted());
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        ws();
        if (i < s.length() && s.charAt(i) == '}') {
            i++;
            return tag;
        }
        while (true) {
            ws();
            String key = i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'') ? quoted() : unquoted();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.m_128365_(key, value());
            ws();
            if (i < s.length() && s.charAt(i) == ',') {
                i++;
                continue;
            }
            expect('}');
            return tag;
        }
    }

    private Tag list() {
        expect('[');
        ws();
        if (i + 1 < s.length() && s.charAt(i + 1) == ';' && "BIL".indexOf(s.charAt(i)) >= 0) {
            char kind = s.charAt(i);
            i += 2;
            List<Long> values = new ArrayList<>();
            ws();
            while (i < s.length() && s.charAt(i) != ']') {
                Tag t = primitive(unquoted());
                if (!(t instanceof NumericTag n)) throw error("Expected a number");
                values.add(n.m_7046_());
                ws();
                if (i < s.length() && s.charAt(i) == ',') i++;
                ws();
            }
            expect(']');
            if (kind == 'I') {
                return new IntArrayTag(values.stream().mapToInt(Long::intValue).toArray());
            }
            // B; and L; arrays come out here as plain lists of byte or long tags, whereas the game
            // builds a ByteArrayTag or LongArrayTag.
            ListTag out = new ListTag();
            values.forEach(v -> out.add(kind == 'B' ? new NumericTag(Tag.TAG_BYTE, v.byteValue()) : new NumericTag(Tag.TAG_LONG, v)));
            return out;
        }
        ListTag out = new ListTag();
        if (i < s.length() && s.charAt(i) == ']') {
            i++;
            return out;
        }
        while (true) {
            out.add(value());
            ws();
            if (i < s.length() && s.charAt(i) == ',') {
                i++;
                continue;
            }
            expect(']');
            return out;
        }
    }

    private String quoted() {
        char q = s.charAt(i++);
        StringBuilder b = new StringBuilder();
        while (i < s.length()) {
            char c = s.charAt(i++);
            if (c == '\\' && i < s.length()) {
                char n = s.charAt(i++);
                // Here any escaped character is kept, and \n and \t become control characters; the
                // game's reader accepts only an escaped backslash or the closing quote and rejects
                // other escapes.
                b.append(switch (n) {
                    case 'n' -> '\n';
                    case 't' -> '\t';
                    default -> n;
                });
            } else if (c == q) {
                return b.toString();
            } else {
                b.append(c);
            }
        }
        throw error("Unclosed string");
    }

    private String unquoted() {
        int start = i;
        while (i < s.length()) {
            char c = s.charAt(i);
            // Character.isLetterOrDigit also admits non-ASCII letters and digits, which the game's
            // unquoted reader does not accept.
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+') i++;
            else break;
        }
        return s.substring(start, i);
    }

    private Tag primitive(String text) {
        if (text.isEmpty()) throw error("Expected value");
        if (text.equals("true")) return new NumericTag(Tag.TAG_BYTE, (byte) 1);
        if (text.equals("false")) return new NumericTag(Tag.TAG_BYTE, (byte) 0);
        try {
            char last = Character.toLowerCase(text.charAt(text.length() - 1));
            String body = text.substring(0, text.length() - 1);
            switch (last) {
                case 'b': return new NumericTag(Tag.TAG_BYTE, Byte.parseByte(body));
                case 's': return new NumericTag(Tag.TAG_SHORT, Short.parseShort(body));
                case 'l': return new NumericTag(Tag.TAG_LONG, Long.parseLong(body));
                case 'f': return new NumericTag(Tag.TAG_FLOAT, Float.parseFloat(body));
                case 'd': return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(body));
                default:
            }
            if (text.matches("[-+]?\\d+")) return new NumericTag(Tag.TAG_INT, Integer.parseInt(text));
            if (text.matches("[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?")) {
                return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(text));
            }
        } catch (NumberFormatException ignored) {
            // an unquoted word
        }
        return StringTag.m_129297_(text);
    }
}
