// Stand-in for Minecraft 1.20.1's chat Component: text or a translation key with arguments, a style, and siblings;
// getString() resolves keys through the loaded language. Serializer writes and reads the JSON form.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.TranslatableContents;
import org.jetbrains.annotations.Nullable;

public interface Component extends Message {
    /** A String for literal text, or a TranslatableContents. */
    Object m_214077_();

    List<Component> m_7360_();

    Style m_7383_();

    MutableComponent m_6881_();

    @Override
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args));
    }

    static MutableComponent m_264568_(String key, String fallback) {
        return new MutableComponent(new TranslatableContents(key, fallback, new Object[0]));
    }

    /** A translation with arguments, shown as {@code fallback} (formatted) when the language lacks the key. */
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(new TranslatableContents(key, fallback, args));
    }

    /** The JSON form of components ({"text"|"translate","with","fallback", colour and format flags, "extra"}). */
    final class Serializer {
        public static String toJson(Component component) {
            return toTree(component).toString();
        }

        public static JsonElement toTree(Component component) {
            JsonObject json = new JsonObject();
            // Only translations and literal text exist here, and any other contents object is
            // written as text via String.valueOf; the game also writes keybind, score, selector
            // and nbt contents.
            if (component.m_214077_() instanceof TranslatableContents t) {
                json.addProperty("translate", t.m_237508_());
                if (t.fallback() != null) {
                    json.addProperty("fallback", t.fallback());
                }
                if (t.m_237523_().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : t.m_237523_()) {
                        if (arg instanceof Component c) {
                            with.add(toTree(c));
                        } else if (arg instanceof Number n) {
                            with.add(n);
                        } else if (arg instanceof Boolean b) {
                            with.add(b);
                        } else {
                            with.add(String.valueOf(arg));
                        }
                    }
                    json.add("with", with);
                }
            } else {
                json.addProperty("text", String.valueOf(component.m_214077_()));
            }
            // Only the colour and the format flags are written; the click and hover events,
            // insertion and font that a game Style carries have no place here.
            Style style = component.m_7383_();
            if (style.color() != null) {
                ChatFormatting named = null;
                for (ChatFormatting f : ChatFormatting.values()) {
                    if (style.color().equals(f.color())) {
                        named = f;
                        break;
                    }
                }
                json.addProperty("color", named != null ? named.getName() : String.format("#%06X", style.color()));
            }
            for (ChatFormatting f : style.formats()) {
                json.addProperty(f == ChatFormatting.UNDERLINE ? "underlined" : f.getName(), true);
            }
            if (!component.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                component.m_7360_().forEach(s -> extra.add(toTree(s)));
                json.add("extra", extra);
            }
            return json;
        }

        @Nullable
        public static MutableComponent fromJson(@Nullable String json) {
            if (json == null) {
                return null;
            }
            return fromTree(JsonParser.parseString(json));
        }

        @Nullable
        public static MutableComponent fromTree(JsonElement json) {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            if (json.isJsonPrimitive()) {
                return Component.m_237113_(json.getAsString());
            }
            if (json.isJsonArray()) {
                MutableComponent out = null;
                for (JsonElement e : json.getAsJsonArray()) {
                    MutableComponent part = fromTree(e);
                    if (out == null) {
                        out = part;
                    } else {
                        out.m_7220_(part);
                    }
                }
                // An empty array gives an empty literal here, whereas the game throws a
                // JsonParseException.
                return out == null ? Component.m_237119_() : out;
            }
            JsonObject o = json.getAsJsonObject();
            MutableComponent out;
            if (o.has("text")) {
                out = Component.m_237113_(o.get("text").getAsString());
            } else if (o.has("translate")) {
                Object[] args = new Object[0];
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement a = with.get(i);
                        args[i] = a instanceof JsonPrimitive p ? p.getAsString() : fromTree(a);
                    }
                }
                String fallback = o.has("fallback") ? o.get("fallback").getAsString() : null;
                out = new MutableComponent(new TranslatableContents(o.get("translate").getAsString(), fallback, args));
            } else {
                throw new JsonParseException("Don't know how to turn " + json + " into a Component");
            }
            Style style = Style.f_131099_;
            if (o.has("color")) {
                String color = o.get("color").getAsString();
                ChatFormatting named = ChatFormatting.byName(color);
                style = named != null ? style.withFormat(named)
                        : style.withColor(Integer.parseInt(color.startsWith("#") ? color.substring(1) : color, 16));
            }
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                ChatFormatting f = "underlined".equals(e.getKey()) ? ChatFormatting.UNDERLINE : ChatFormatting.byName(e.getKey());
                if (f != null && f.isFormat() && e.getValue().isJsonPrimitive() && e.getValue().getAsBoolean()) {
                    style = style.withFormat(f);
                }
            }
            out.m_6270_(style);
            if (o.has("extra")) {
                for (JsonElement e : o.getAsJsonArray("extra")) {
                    out.m_7220_(fromTree(e));
                }
            }
            return out;
        }

        private Serializer() {
        }
    }
}
