// Stand-in for Patchouli's IVariable: a JSON value a template variable holds.
package vazkii.patchouli.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

public interface IVariable {
    JsonElement unwrap();

    static IVariable wrap(JsonElement element) {
        JsonElement value = element == null ? JsonNull.INSTANCE : element;
        return () -> value;
    }

    static IVariable wrap(String s) {
        return wrap(s == null ? JsonNull.INSTANCE : new JsonPrimitive(s));
    }

    static IVariable wrap(Number n) {
        return wrap(n == null ? JsonNull.INSTANCE : new JsonPrimitive(n));
    }

    static IVariable wrap(Boolean b) {
        return wrap(b == null ? JsonNull.INSTANCE : new JsonPrimitive(b));
    }

    static IVariable empty() {
        return wrap(JsonNull.INSTANCE);
    }

    default boolean isEmpty() {
        return unwrap().isJsonNull();
    }

    default String asString() {
        return asString("");
    }

    default String asString(String def) {
        JsonElement e = unwrap();
        if (e.isJsonNull()) {
            return def;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    default Number asNumber() {
        return asNumber(0);
    }

    default Number asNumber(Number def) {
        JsonElement e = unwrap();
        try {
            return e.isJsonNull() ? def : e.getAsNumber();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    default boolean asBoolean() {
        return asBoolean(false);
    }

    default boolean asBoolean(boolean def) {
        JsonElement e = unwrap();
        if (e.isJsonNull()) {
            return def;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean();
        }
        return Boolean.parseBoolean(e.getAsString()) || (e.getAsJsonPrimitive().isNumber() && e.getAsDouble() != 0);
    }
}
