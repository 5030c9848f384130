// Stand-in for Patchouli's IVariable: a JSON value a template variable holds.
package vazkii.patchouli.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

/**
 * Patchouli's IVariable also offers number, boolean, list and typed conversions, which are absent
 * here.
 */
public interface IVariable {
    JsonElement unwrap();

    static IVariable wrap(JsonElement element) {
        JsonElement value = element == null ? JsonNull.INSTANCE : element;
        return () -> value;
    }

    static IVariable wrap(String s) {
        return wrap(s == null ? JsonNull.INSTANCE : new JsonPrimitive(s));
    }

    static IVariable empty() {
        return wrap(JsonNull.INSTANCE);
    }

    default String asString(String def) {
        JsonElement e = unwrap();
        if (e.isJsonNull()) {
            return def;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
