/*
 * Turns a JSON scene description into an immutable record of camera shots, per-part glances,
 * neighbor settings and an optional item-click box, throwing IllegalArgumentException on any
 * malformed or out-of-range value. parse reads required objects with object, coordinates with
 * point, camera pairs with shot and optional bounded numbers with number, and stores glances under
 * lowercased ids. At runtime, shot, glance and the seconds methods combine these stored values
 * with a player's Options. Mirroring flips shots across the block's middle, and durations are
 * divided by transition speed and capped, or cut to zero.
 */
package com.selradex.immersivesmithing.work;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One view of a piece of work, authored in pixel coordinates and validated while parsing.
 *
 * <p>{@link #shot} is the whole-piece framing; a {@link #glances glance} frames one
 * clickable part; {@link #neighborRange}/{@link #neighborTime} set the neighbor view.
 */
public record WorkViewScene(Shot camera, float transition, Map<String, Glance> glances,
                            int neighborRange, float neighborTime,
                            @Nullable Zone itemZone) {
    /** Longest camera flight, in seconds. */
    public static final float MAX_FLIGHT = 10F;
    /** Longest neighbor transition, in seconds. */
    public static final float MAX_NEIGHBOR_FLIGHT = 5F;
    /** Largest neighbor range that may be authored. */
    public static final int MAX_NEIGHBOR_RANGE = 6;

    /**
     * These defaults fill in for absent keys during parse; DEFAULT_GLANCE_TIME also serves
     * glanceSeconds for an id that has no authored glance.
     */
    private static final float DEFAULT_TRANSITION = 0.4F;
    private static final float DEFAULT_GLANCE_TIME = 0.45F;
    private static final float DEFAULT_NEIGHBOR_TIME = 0.45F;
    private static final int DEFAULT_NEIGHBOR_RANGE = 3;

    /** The player's camera preferences: transition speed, reduced motion and mirroring. */
    public record Options(double transitionSpeed, boolean reducedMotion, boolean mirror) {
        /**
         * A speed of 1 leaves authored durations unchanged, with no reduced motion and no
         * mirroring.
         */
        public static final Options DEFAULT = new Options(1D, false, false);

        /**
         * When this is true, seconds returns 0 before dividing, so a zero or negative speed never
         * reaches the division.
         */
        boolean cuts() {
            return reducedMotion || transitionSpeed <= 0;
        }
    }

    /** A view in pixels: a camera position and the point it looks at. */
    public record Shot(Vec3 position, Vec3 target) {
        /** Mirrored across the middle of the block along x. */
        public Shot mirrored() {
            // Only the first coordinate is reflected as 16 minus itself, so 4 becomes 12 and 8
            // stays at 8; the other two coordinates pass through unchanged.
            return new Shot(new Vec3(16 - position.f_82479_, position.f_82480_, position.f_82481_),
                    new Vec3(16 - target.f_82479_, target.f_82480_, target.f_82481_));
        }
    }

    /**
     * time is the authored flight length in seconds, which parse bounds to 0 through MAX_FLIGHT.
     */
    public record Glance(Shot shot, float time) {}

    /**
     * A box in the same piece-local pixel coordinates as the shots, used for item clicks.
     */
    public record Zone(Vec3 from, Vec3 to) {
        /** Strictly between the corners: a point on the boundary is outside. */
        public boolean contains(Vec3 pixels) {
            // Every comparison is strict, so a box that is flat on any axis contains no point;
            // parse orders the corners so that from holds the minimum on each axis.
            return pixels.f_82479_ > from.f_82479_ && pixels.f_82479_ < to.f_82479_
                    && pixels.f_82480_ > from.f_82480_ && pixels.f_82480_ < to.f_82480_
                    && pixels.f_82481_ > from.f_82481_ && pixels.f_82481_ < to.f_82481_;
        }
    }

    /** The overview shot, mirrored if the options ask for it. */
    public Shot shot(Options options) {
        // Only the returned Shot is mirrored; the stored camera keeps its authored values.
        return options.mirror() ? camera.mirrored() : camera;
    }

    /** The close-up for one clickable part, or null if none is authored. */
    @Nullable
    public Shot glance(String id, Options options) {
        // parse stores ids lowercased and this lookup does not lowercase, so an id with uppercase
        // letters finds nothing and yields null.
        Glance glance = glances.get(id);
        if (glance == null) return null;
        return options.mirror() ? glance.shot().mirrored() : glance.shot();
    }

    public float transitionSeconds(Options options) {
        return seconds(transition, options, MAX_FLIGHT);
    }

    public float glanceSeconds(String id, Options options) {
        Glance glance = glances.get(id);
        // An unknown id falls back to the default time rather than 0, so at speed 1 it still flies
        // for 0.45 seconds.
        return seconds(glance == null ? DEFAULT_GLANCE_TIME : glance.time(), options, MAX_FLIGHT);
    }

    public float neighborSeconds(Options options) {
        return seconds(neighborTime, options, MAX_NEIGHBOR_FLIGHT);
    }

    private static float seconds(float authored, Options options, float max) {
        if (options.cuts()) return 0F;
        // The cap is applied after dividing. For example, 0.4 at speed 0.5 gives 0.8, but 0.4 at
        // speed 0.01 gives 40, which is capped to 10, or to 5 for neighbor flights.
        return (float) Math.min(max, authored / options.transitionSpeed());
    }

    /** Parses and validates; anything unsound throws an IllegalArgumentException. */
    public static WorkViewScene parse(JsonObject json) {
        // camera is the only required key; object throws if it is missing or is not an object.
        JsonObject camera = object(json, "camera");
        Shot shot = shot(camera, "camera");

        float transition = number(json, "transition", DEFAULT_TRANSITION, 0F, MAX_FLIGHT);

        Map<String, Glance> glances = new LinkedHashMap<>();
        if (json.has("glances")) {
            for (Map.Entry<String, JsonElement> entry : object(json, "glances").entrySet()) {
                // Keys that differ only by case collapse into one id, and the later entry
                // overwrites the earlier one.
                String id = entry.getKey().toLowerCase(Locale.ROOT);
                if (!entry.getValue().isJsonObject()) {
                    throw new IllegalArgumentException("glances." + id + " must be an object");
                }
                JsonObject glance = entry.getValue().getAsJsonObject();
                // The "glances.<id>" prefix makes errors from shot and point name the offending
                // glance.
                glances.put(id, new Glance(shot(glance, "glances." + id),
                        number(glance, "time", DEFAULT_GLANCE_TIME, 0F, MAX_FLIGHT)));
            }
        }

        int range = DEFAULT_NEIGHBOR_RANGE;
        float neighborTime = DEFAULT_NEIGHBOR_TIME;
        if (json.has("neighbors")) {
            JsonObject neighbors = object(json, "neighbors");
            // range is read as a float between 0 and 6 and then rounded, so 2.4 becomes 2 and 2.5
            // becomes 3.
            range = Math.round(number(neighbors, "range", DEFAULT_NEIGHBOR_RANGE, 0, MAX_NEIGHBOR_RANGE));
            neighborTime = number(neighbors, "time", DEFAULT_NEIGHBOR_TIME, 0F, MAX_NEIGHBOR_FLIGHT);
        }

        // The zone stays null when item_zone is absent, and the record then carries no click box.
        Zone zone = null;
        if (json.has("item_zone")) {
            JsonObject box = object(json, "item_zone");
            Vec3 from = point(box, "from", "item_zone");
            Vec3 to = point(box, "to", "item_zone");
            // Corners in either order mean the same box.
            zone = new Zone(
                    new Vec3(Math.min(from.f_82479_, to.f_82479_),
                            Math.min(from.f_82480_, to.f_82480_),
                            Math.min(from.f_82481_, to.f_82481_)),
                    new Vec3(Math.max(from.f_82479_, to.f_82479_),
                            Math.max(from.f_82480_, to.f_82480_),
                            Math.max(from.f_82481_, to.f_82481_)));
        }

        // Map.copyOf returns an unmodifiable map whose iteration order is unspecified, so the
        // authored order of glances is not kept.
        return new WorkViewScene(shot, transition, Map.copyOf(glances), range, neighborTime, zone);
    }

    private static Shot shot(JsonObject object, String where) {
        Vec3 position = point(object, "position", where);
        Vec3 target = point(object, "target", where);
        // The shot is rejected when the comparison between position and target falls below 1.0E-6,
        // which the message reports as the camera standing on its target.
        if (position.m_82557_(target) < 1.0E-6) {
            throw new IllegalArgumentException(where + ": the camera stands on its target");
        }
        return new Shot(position, target);
    }

    private static JsonObject object(JsonObject parent, String key) {
        // A missing key and a non-object value both produce the same message.
        if (!parent.has(key) || !parent.get(key).isJsonObject()) {
            throw new IllegalArgumentException(key + " must be an object");
        }
        return parent.getAsJsonObject(key);
    }

    private static Vec3 point(JsonObject object, String key, String where) {
        JsonElement element = object.get(key);
        // The array must have exactly three elements; two or four are rejected with the same
        // message as non-numbers.
        if (element == null || !element.isJsonArray() || element.getAsJsonArray().size() != 3) {
            throw new IllegalArgumentException(where + "." + key + " must be three numbers");
        }
        JsonArray array = element.getAsJsonArray();
        double[] v = new double[3];
        for (int i = 0; i < 3; i++) {
            if (!array.get(i).isJsonPrimitive() || !array.get(i).getAsJsonPrimitive().isNumber()) {
                throw new IllegalArgumentException(where + "." + key + " must be three numbers");
            }
            v[i] = array.get(i).getAsDouble();
            // Each coordinate must be finite and at most 128 in magnitude, with 128 itself
            // allowed.
            if (!Double.isFinite(v[i]) || Math.abs(v[i]) > 128) {
                throw new IllegalArgumentException(where + "." + key + " is out of range");
            }
        }
        return new Vec3(v[0], v[1], v[2]);
    }

    private static float number(JsonObject object, String key, float fallback, float min, float max) {
        // An absent key returns the fallback without a range check, so every fallback passed in
        // must already lie within its own bounds.
        if (!object.has(key)) return fallback;
        JsonElement element = object.get(key);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException(key + " must be a number");
        }
        // A number too large for a float becomes infinity here, and the isFinite check below then
        // rejects it.
        float value = element.getAsFloat();
        // Both bounds are inclusive, so a transition of exactly 10 is accepted.
        if (!Float.isFinite(value) || value < min || value > max) {
            throw new IllegalArgumentException(key + " must be between " + min + " and " + max);
        }
        return value;
    }
}
