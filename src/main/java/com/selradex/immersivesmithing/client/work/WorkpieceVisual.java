/*
 * Holds a workpiece's billet size and finished profile, either read from JSON or built as a
 * fallback. fromJson checks each scalar against a fixed range. It turns each per-segment
 * property's keyframes into SEGMENTS samples taken at segment centres. Any bad value throws a
 * JsonParseException naming the field. WorkpieceShape later blends between the billet numbers and
 * these samples.
 */
package com.selradex.immersivesmithing.client.work;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/** Client-side shape definition of a workpiece, sampled into SEGMENTS segments along its length. */
public record WorkpieceVisual(ResourceLocation id, float billetLength, float billetWidth, float billetThickness,
                              float length, float[] width, float[] thickness, float[] curve, float[] lift,
                              float dish, Map<String, float[]> sockets) {
    /**
     * Every per-segment array and all sampling use this count of 12.
     */
    public static final int SEGMENTS = 12;

    public static WorkpieceVisual fallback(ResourceLocation id) {
        float[] w = new float[SEGMENTS], t = new float[SEGMENTS];
        for (int i = 0; i < SEGMENTS; i++) {
            float u = (i + .5F) / SEGMENTS;
            // Segment centres above u = 0.85 (the last two, at 0.875 and 0.958) get the narrower
            // width.
            w[i] = u > .85F ? .07F : .11F;
            t[i] = .04F;
        }
        return new WorkpieceVisual(id, .42F, .12F, .07F, .72F, w, t, new float[SEGMENTS], new float[SEGMENTS], 0, Map.of());
    }

    public static WorkpieceVisual fromJson(ResourceLocation id, JsonObject json) {
        // A missing billet object, scalar or array falls back to the default given at its read.
        JsonObject billet = GsonHelper.m_13841_(json, "billet", new JsonObject());
        float bLength = bounded(GsonHelper.m_13820_(billet, "length", .42F), .05F, 1.5F, "billet.length");
        float bWidth = bounded(GsonHelper.m_13820_(billet, "width", .12F), .01F, 1F, "billet.width");
        float bThick = bounded(GsonHelper.m_13820_(billet, "thickness", .07F), .005F, .5F, "billet.thickness");
        float length = bounded(GsonHelper.m_13820_(json, "length", .8F), .05F, 2F, "length");
        float[] width = sample(json, "width", .1F, .005F, 1.5F);
        float[] thickness = sample(json, "thickness", .04F, .003F, .5F);
        float[] curve = sample(json, "curve", 0, -.6F, .6F);
        float[] lift = sample(json, "lift", 0, -.4F, .6F);
        float dish = bounded(GsonHelper.m_13820_(json, "dish", 0), 0, .3F, "dish");
        Map<String, float[]> sockets = new HashMap<>();
        if (json.has("sockets")) {
            // Each socket must be a two-element [u, v] array with u in 0..1 and v in -0.5..0.5.
            // The map is copied into an unmodifiable one before it goes into the record.
            for (Map.Entry<String, JsonElement> e : GsonHelper.m_13930_(json, "sockets").entrySet()) {
                JsonArray p = e.getValue().getAsJsonArray();
                if (p.size() != 2) {
                    throw new JsonParseException("sockets." + e.getKey() + " must be [u, v]");
                }
                sockets.put(e.getKey(), new float[] {
                        bounded(p.get(0).getAsFloat(), 0, 1, "socket u"),
                        bounded(p.get(1).getAsFloat(), -.5F, .5F, "socket v")
                });
            }
        }
        return new WorkpieceVisual(id, bLength, bWidth, bThick, length, width, thickness, curve, lift, dish, Map.copyOf(sockets));
    }

    private static float bounded(float value, float min, float max, String field) {
        // Float.isFinite is needed because NaN fails both comparisons and would otherwise pass.
        if (!Float.isFinite(value) || value < min || value > max) {
            throw new JsonParseException(field + " must be from " + min + " to " + max);
        }
        return value;
    }

    private static float[] sample(JsonObject json, String key, float fallback, float min, float max) {
        float[] out = new float[SEGMENTS];
        Arrays.fill(out, fallback);
        if (!json.has(key)) {
            return out;
        }
        JsonArray frames = GsonHelper.m_13933_(json, key);
        // An array needs 1 to 32 keyframes, each [u, value], with u non-decreasing. Equal u values
        // pass the check and produce a step.
        if (frames.isEmpty() || frames.size() > 32) {
            throw new JsonParseException(key + " needs 1 to 32 keyframes");
        }
        float[] us = new float[frames.size()], vs = new float[frames.size()];
        for (int i = 0; i < frames.size(); i++) {
            JsonArray f = frames.get(i).getAsJsonArray();
            if (f.size() != 2) {
                throw new JsonParseException(key + "[" + i + "] must be [u, value]");
            }
            us[i] = bounded(f.get(0).getAsFloat(), 0, 1, key + "[" + i + "].u");
            vs[i] = bounded(f.get(1).getAsFloat(), min, max, key + "[" + i + "].value");
            if (i > 0 && us[i] < us[i - 1]) {
                throw new JsonParseException(key + " keyframes must be in increasing u");
            }
        }
        // For example, keyframes [0, 0.1] and [1, 0.05] give segment 0 (u ≈ 0.042) about 0.098.
        for (int s = 0; s < SEGMENTS; s++) {
            float u = (s + .5F) / SEGMENTS;
            out[s] = interpolate(us, vs, u);
        }
        return out;
    }

    /**
     * Before the first keyframe or after the last, the value is held at that keyframe's value;
     * between them the two bracketing keyframes are joined linearly.
     */
    private static float interpolate(float[] us, float[] vs, float u) {
        if (u <= us[0]) {
            return vs[0];
        }
        for (int i = 1; i < us.length; i++) {
            if (u <= us[i]) {
                float span = us[i] - us[i - 1];
                float t = span <= 0 ? 1 : (u - us[i - 1]) / span;
                return vs[i - 1] + (vs[i] - vs[i - 1]) * t;
            }
        }
        return vs[vs.length - 1];
    }

    /**
     * An unnamed socket defaults to v = 0 with u spaced 0.05 apart from 0.06, so index 2 gives u =
     * 0.16.
     */
    public float[] socket(String name, int index) {
        float[] p = sockets.get(name);
        return p != null ? p : new float[] { .06F + .05F * index, 0 };
    }
}
