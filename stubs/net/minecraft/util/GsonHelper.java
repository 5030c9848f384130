// Stand-in for Minecraft 1.20.1's GsonHelper: only the members this mod calls.
package net.minecraft.util;

import java.io.Reader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private static JsonElement member(JsonObject json, String key) {
        if (!json.has(key)) {
            throw new JsonSyntaxException("Missing " + key);
        }
        return json.get(key);
    }

    public static String m_13805_(JsonElement e, String name) {
        if (e.isJsonPrimitive()) {
            return e.getAsString();
        }
        throw new JsonSyntaxException("Expected " + name + " to be a string, was " + e);
    }

    public static String m_13906_(JsonObject json, String key) {
        return m_13805_(member(json, key), key);
    }

    public static String m_13851_(JsonObject json, String key, String fallback) {
        return json.has(key) ? m_13805_(json.get(key), key) : fallback;
    }

    public static int m_13927_(JsonObject json, String key) {
        JsonElement e = member(json, key);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            return e.getAsInt();
        }
        throw new JsonSyntaxException("Expected " + key + " to be a Int, was " + e);
    }

    public static int m_13824_(JsonObject json, String key, int fallback) {
        return json.has(key) ? m_13927_(json, key) : fallback;
    }

    public static float m_13915_(JsonObject json, String key) {
        JsonElement e = member(json, key);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            return e.getAsFloat();
        }
        throw new JsonSyntaxException("Expected " + key + " to be a Float, was " + e);
    }

    public static float m_13820_(JsonObject json, String key, float fallback) {
        return json.has(key) ? m_13915_(json, key) : fallback;
    }

    public static boolean m_13855_(JsonObject json, String key, boolean fallback) {
        if (!json.has(key)) {
            return fallback;
        }
        JsonElement e = json.get(key);
        // Only a JSON boolean passes here, while Minecraft takes any primitive and converts it, so
        // the string "true" throws in this stub.
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean();
        }
        throw new JsonSyntaxException("Expected " + key + " to be a Boolean, was " + e);
    }

    public static JsonObject m_13918_(JsonElement e, String name) {
        if (e.isJsonObject()) {
            return e.getAsJsonObject();
        }
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + e);
    }

    public static JsonObject m_13930_(JsonObject json, String key) {
        return m_13918_(member(json, key), key);
    }

    public static JsonObject m_13841_(JsonObject json, String key, JsonObject fallback) {
        return json.has(key) ? m_13930_(json, key) : fallback;
    }

    public static JsonArray m_13933_(JsonObject json, String key) {
        JsonElement e = member(json, key);
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        throw new JsonSyntaxException("Expected " + key + " to be a JsonArray, was " + e);
    }

    public static JsonArray m_13832_(JsonObject json, String key, JsonArray fallback) {
        return json.has(key) ? m_13933_(json, key) : fallback;
    }

    public static JsonObject m_13859_(Reader reader) {
        return m_13918_(JsonParser.parseReader(reader), "json");
    }

    private GsonHelper() {
    }
}
