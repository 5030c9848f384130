package com.selradex.immersivesmithing.work;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

import org.jetbrains.annotations.Nullable;

/**
 * One smithing process graph: an ordered list of workable operations plus the thermal
 * profile of the material and the control values that shape the experience.
 *
 * <p>The graph is a list in dependency order rather than a general DAG: {@code after}
 * edges may only name operations that appear earlier in the list. That keeps authoring
 * checkable by eye, makes validation a single pass, and guarantees the graph cannot
 * contain a cycle.
 *
 * <p><b>Sockets:</b> {@link #sockets} names the assembly role for each auxiliary ingredient,
 * by recipe order.
 */
public record ProcessProfile(
        ResourceLocation id,
        ResourceLocation visual,
        @Nullable ThermalProfile heat,
        List<Operation> operations,
        int quenchTicks,
        int immersionMin,
        List<String> sockets,
        List<ResourceLocation> patterns
) {
    /**
     * fromJson rejects any file whose schema_version differs from this value. A file that omits
     * the field is treated as this version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Hard cap on graph size. */
    public static final int MAX_OPERATIONS = 12;

    /** Hard cap on assembly sockets. */
    public static final int MAX_SOCKETS = 8;

    /** What the work does to the piece. */
    public enum Kind {
        DRAW, SPREAD, PUNCH, SHAPE, CURVE, DISH, FINISH;

        /**
         * DRAW, SPREAD and PUNCH count as rough work. SHAPE, CURVE, DISH and FINISH do not.
         */
        public boolean rough() {
            return this == DRAW || this == SPREAD || this == PUNCH;
        }

        /**
         * Matching ignores case, so "draw" and "DRAW" both parse. An unknown name fails the whole
         * profile, and the error lists the allowed names.
         */
        public static Kind byName(String name) {
            for (Kind kind : values()) {
                if (kind.name().equalsIgnoreCase(name)) return kind;
            }
            throw new JsonParseException("unknown operation kind '" + name
                    + "' (draw, spread, punch, shape, curve, dish, finish)");
        }
    }

    /**
     * Which side of the grid the operation works. Stored separately from the rectangle so a
     * pattern can keep one grid while working different faces.
     */
    public enum Face {
        FRONT, BACK, ANY;

        /**
         * This groups as (this == BACK) == backFace. FRONT matches only front samples, BACK only
         * back samples, and ANY matches both.
         */
        public boolean matches(boolean backFace) {
            return this == ANY || this == BACK == backFace;
        }

        public static Face byName(String name) {
            // Locale.ROOT keeps matching independent of the default locale. "top" and "bottom" are
            // accepted as aliases of front and back.
            return switch (name.toLowerCase(java.util.Locale.ROOT)) {
                case "front", "top" -> FRONT;
                case "back", "bottom" -> BACK;
                case "any" -> ANY;
                default -> throw new JsonParseException("unknown face '" + name
                        + "' (front, back, any)");
            };
        }
    }

    /**
     * One working operation.
     *
     * @param region    label shown in the interface; defaults to {@code id}
     * @param kind      what the work does
     * @param work      progress needed, in hundredths of a unit
     * @param weight    relative weight of this operation, from 1 to 100
     * @param face      which side of the grid this works, stored separately from the rectangle
     *                  so one pattern can keep one grid while working different faces
     * @param u0,u1,v0,v1 UV rectangle in workpiece hit space, V on {@code [-0.5, 0.5]}
     * @param after     operation ids that must be complete first; earlier operations only
     */
    public record Operation(String id, String region, Kind kind, int work, int weight, Face face,
                            float u0, float u1, float v0, float v1,
                            List<String> after) {

        /** Whether a UV sample falls inside this operation's region, edges included. */
        public boolean contains(float u, float v) {
            // Edges are inclusive, so two operations that share a border both contain it. In the
            // generic profile, u = 0.6 lies in both rough_out and form_end.
            return u >= u0 && u <= u1 && v >= v0 && v <= v1;
        }

        public float centerU() {
            return (u0 + u1) / 2.0f;
        }

        public float centerV() {
            return (v0 + v1) / 2.0f;
        }

        /**
         * The zone comes from the horizontal centre only. V plays no part.
         */
        public int zone() {
            return ThermalRules.zoneAt(centerU());
        }

        /**
         * Kind and Face are written as enum constant names, and load reads them back with
         * exact-case valueOf. Renaming a constant sends older stacks to the fallback below.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Id", id);
            tag.m_128359_("Region", region);
            tag.m_128359_("Kind", kind.name());
            tag.m_128405_("Work", work);
            tag.m_128405_("Weight", weight);
            tag.m_128359_("Face", face.name());
            tag.m_128350_("U0", u0);
            tag.m_128350_("U1", u1);
            tag.m_128350_("V0", v0);
            tag.m_128350_("V1", v1);
            ListTag afterList = new ListTag();
            for (String dep : after) afterList.add(StringTag.m_129297_(dep));
            tag.m_128365_("After", afterList);
            return tag;
        }

        static Operation load(CompoundTag tag) {
            List<String> after = new ArrayList<>();
            // Type 8 selects string entries. The copy is capped at MAX_OPERATIONS, so a stored
            // list cannot grow it past the graph size.
            ListTag list = tag.m_128437_("After", 8);
            for (int i = 0; i < Math.min(list.size(), MAX_OPERATIONS); i++) after.add(list.m_128778_(i));
            // A stored value that no longer parses degrades to a neutral
            // operation rather than failing the stack: the saved work still stands.
            Kind kind;
            Face face;
            // Both values share one catch. If either name fails, kind becomes SHAPE and face
            // becomes ANY together.
            try {
                kind = Kind.valueOf(tag.m_128461_("Kind"));
                face = Face.valueOf(tag.m_128461_("Face"));
            } catch (IllegalArgumentException ignored) {
                kind = Kind.SHAPE;
                face = Face.ANY;
            }
            // Values are clamped to the ranges fromJson enforces: work 1 to 4000 hundredths,
            // weight 1 to 100, U 0 to 1, V -0.5 to 0.5.
            return new Operation(tag.m_128461_("Id"), tag.m_128461_("Region"), kind,
                    clampWork(tag.m_128451_("Work")),
                    Math.max(1, Math.min(100, tag.m_128451_("Weight"))),
                    face,
                    clampU(tag.m_128457_("U0")), clampU(tag.m_128457_("U1")),
                    clampV(tag.m_128457_("V0")), clampV(tag.m_128457_("V1")),
                    List.copyOf(after));
        }
    }

    /** Index of an operation by id, or {@code -1}. */
    public int operationIndex(String id) {
        // After fromJson, ids are unique, so the first match is the only one. A linear scan is
        // enough for at most 12 operations.
        for (int i = 0; i < operations.size(); i++) {
            if (operations.get(i).id().equals(id)) return i;
        }
        return -1;
    }

    // Parsing

    /**
     * Parse and strictly validate a profile.
     *
     * @param id the file's resource id; an omitted {@code workpiece_profile} is the id itself
     * @throws JsonParseException for any structural problem, naming the field and its bounds
     */
    public static ProcessProfile fromJson(ResourceLocation id, JsonObject json) {
        int schemaVersion = GsonHelper.m_13824_(json, "schema_version", SCHEMA_VERSION);
        if (schemaVersion != SCHEMA_VERSION) {
            throw new JsonParseException("schema_version " + schemaVersion
                    + " is not supported (expected " + SCHEMA_VERSION + ")");
        }
        ResourceLocation visual = json.has("workpiece_profile")
                ? new ResourceLocation(GsonHelper.m_13906_(json, "workpiece_profile")) : id;
        // Without a heat block the profile carries null heat, so every reader of heat() must
        // handle null.
        ThermalProfile heat = json.has("heat")
                ? ThermalProfile.fromJson(GsonHelper.m_13930_(json, "heat"), ThermalProfile.DEFAULT)
                : null;

        JsonArray ops = GsonHelper.m_13933_(json, "operations");
        // An empty graph and an oversize graph are both rejected before any operation is parsed.
        if (ops.isEmpty()) throw new JsonParseException("operations: at least one operation is required");
        if (ops.size() > MAX_OPERATIONS) {
            throw new JsonParseException("operations: at most " + MAX_OPERATIONS + " are allowed");
        }

        List<Operation> operations = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < ops.size(); i++) {
            String where = "operations[" + i + "]";
            JsonObject opJson = GsonHelper.m_13918_(ops.get(i), where);
            String opId = GsonHelper.m_13906_(opJson, "id");
            if (!opId.matches("[a-z0-9_]{1,32}")) {
                throw new JsonParseException(where + ".id must be 1-32 characters of a-z, 0-9 or _");
            }
            // add returns false on a repeat, which makes a duplicate id an error. The after
            // lookups and operationIndex rely on ids being unique.
            if (!ids.add(opId)) throw new JsonParseException(where + ".id '" + opId + "' is used twice");

            // Whole units in the file, hundredths internally.
            float work = GsonHelper.m_13915_(opJson, "work");
            // isFinite is checked first because NaN fails every comparison and would otherwise
            // pass both bounds. Units become hundredths: 2.5 is stored as 250.
            if (!Float.isFinite(work) || work <= 0.0f || work > 40.0f) {
                throw new JsonParseException(where + ".work must be greater than 0 and at most 40");
            }
            int weight = GsonHelper.m_13824_(opJson, "weight", 1);
            if (weight < 1 || weight > 100) {
                throw new JsonParseException(where + ".weight must be from 1 to 100");
            }

            JsonArray area = GsonHelper.m_13933_(opJson, "area");
            if (area.size() != 4) {
                throw new JsonParseException(where + ".area must be [u0, u1, v0, v1]");
            }
            float u0 = area.get(0).getAsFloat();
            float u1 = area.get(1).getAsFloat();
            float v0 = area.get(2).getAsFloat();
            float v1 = area.get(3).getAsFloat();
            // The strict u0 < u1 and v0 < v1 tests reject zero-width and inverted rectangles. The
            // isFinite tests stop NaN from slipping past the range checks.
            if (!Float.isFinite(u0) || !Float.isFinite(u1) || !Float.isFinite(v0) || !Float.isFinite(v1)
                    || u0 < 0.0f || u1 > 1.0f || u0 >= u1 || v0 < -0.5f || v1 > 0.5f || v0 >= v1) {
                throw new JsonParseException(where + ".area must satisfy 0 <= u0 < u1 <= 1 and -0.5 <= v0 < v1 <= 0.5");
            }

            List<String> after = new ArrayList<>();
            // after is optional. An absent array means the operation has no explicit dependencies.
            if (opJson.has("after")) {
                for (JsonElement e : GsonHelper.m_13933_(opJson, "after")) {
                    after.add(e.getAsString());
                }
            }
            // region falls back to the id, and face falls back to any.
            operations.add(new Operation(opId, GsonHelper.m_13851_(opJson, "region", opId),
                    Kind.byName(GsonHelper.m_13906_(opJson, "kind")),
                    Math.round(work * 100.0f), weight,
                    Face.byName(GsonHelper.m_13851_(opJson, "face", "any")),
                    u0, u1, v0, v1, List.copyOf(after)));
        }

        // Explicit dependencies may only name earlier operations: a valid order and an
        // acyclic graph in one rule.
        for (int i = 0; i < operations.size(); i++) {
            for (String dep : operations.get(i).after()) {
                // Every operation is scanned so that an unknown name can be told apart from a
                // later one. The index >= i test also rejects an operation that names itself.
                int index = -1;
                for (int j = 0; j < operations.size(); j++) {
                    if (operations.get(j).id().equals(dep)) index = j;
                }
                if (index < 0) {
                    throw new JsonParseException("operations[" + i + "].after names unknown operation '" + dep + "'");
                }
                if (index >= i) {
                    throw new JsonParseException("operations[" + i + "].after must name an earlier operation ('" + dep + "')");
                }
            }
        }

        // These defaults apply when quench is absent, and to any field omitted inside it: 60 ticks
        // and 650 thousandths.
        int quenchTicks = 60;
        int immersion = 650;
        if (json.has("quench")) {
            JsonObject quench = GsonHelper.m_13930_(json, "quench");
            quenchTicks = GsonHelper.m_13824_(quench, "duration_ticks", quenchTicks);
            if (quenchTicks < 20 || quenchTicks > 200) {
                throw new JsonParseException("quench.duration_ticks must be from 20 to 200");
            }
            float min = GsonHelper.m_13820_(quench, "immersion_min", 0.65f);
            if (!Float.isFinite(min) || min < 0.1f || min > 1.0f) {
                throw new JsonParseException("quench.immersion_min must be from 0.1 to 1");
            }
            // Stored in thousandths, so 0.65 becomes 650. The stored range is therefore 100 to
            // 1000, matching the clamp in load.
            immersion = Math.round(min * 1000.0f);
        }

        List<String> sockets = new ArrayList<>();
        if (json.has("assembly")) {
            JsonArray assembly = GsonHelper.m_13933_(json, "assembly");
            if (assembly.size() > MAX_SOCKETS) {
                throw new JsonParseException("assembly: at most " + MAX_SOCKETS + " sockets are allowed");
            }
            for (int i = 0; i < assembly.size(); i++) {
                JsonObject socketJson = GsonHelper.m_13918_(assembly.get(i), "assembly[" + i + "]");
                // auxiliary_index may be omitted. When given, it must equal the socket's position,
                // so socket i always serves auxiliary i.
                int index = GsonHelper.m_13824_(socketJson, "auxiliary_index", i);
                if (index != i) {
                    throw new JsonParseException("assembly[" + i + "].auxiliary_index must be " + i
                            + " (sockets follow the recipe's auxiliary order)");
                }
                String socket = GsonHelper.m_13906_(socketJson, "socket");
                if (!socket.matches("[a-z0-9_]{1,32}")) {
                    throw new JsonParseException("assembly[" + i + "].socket must be 1-32 characters of a-z, 0-9 or _");
                }
                sockets.add(socket);
            }
        }

        List<ResourceLocation> patterns = new ArrayList<>();
        // Patterns are not checked or deduplicated here. Ownership conflicts between profiles are
        // settled in ProcessProfiles.install.
        if (json.has("patterns")) {
            for (JsonElement e : GsonHelper.m_13933_(json, "patterns")) {
                patterns.add(new ResourceLocation(e.getAsString()));
            }
        }

        // List.copyOf makes every list held by the record unmodifiable.
        return new ProcessProfile(id, visual, heat, List.copyOf(operations), quenchTicks, immersion,
                List.copyOf(sockets), List.copyOf(patterns));
    }

    // Persistence

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", id.toString());
        tag.m_128359_("Visual", visual.toString());
        // Heat is written only when present. load reads it back only when a compound named Heat
        // exists.
        if (heat != null) tag.m_128365_("Heat", heat.save());
        ListTag ops = new ListTag();
        for (Operation operation : operations) ops.add(operation.save());
        tag.m_128365_("Operations", ops);
        tag.m_128405_("QuenchTicks", quenchTicks);
        tag.m_128405_("Immersion", immersionMin);
        ListTag sockets = new ListTag();
        for (String socketId : this.sockets) sockets.add(StringTag.m_129297_(socketId));
        tag.m_128365_("Sockets", sockets);
        return tag;
    }

    /** Lenient load for persisted stacks: clamps rather than throws. */
    @Nullable
    public static ProcessProfile load(CompoundTag tag) {
        // Id and Visual are both parsed before the null check. A missing or unparseable Visual
        // falls back to the id.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Id"));
        ResourceLocation visual = ResourceLocation.m_135820_(tag.m_128461_("Visual"));
        if (id == null) return null;
        // Type 10 selects compound entries. With no operations the stack has no usable profile, so
        // load returns null.
        ListTag list = tag.m_128437_("Operations", 10);
        if (list.isEmpty()) return null;
        List<Operation> ops = new ArrayList<>();
        // An overlong stored list is truncated to MAX_OPERATIONS rather than rejected. The sockets
        // list below is handled the same way with MAX_SOCKETS.
        for (int i = 0; i < Math.min(list.size(), MAX_OPERATIONS); i++) {
            ops.add(Operation.load(list.m_128728_(i)));
        }
        List<String> sockets = new ArrayList<>();
        ListTag socketList = tag.m_128437_("Sockets", 8);
        for (int i = 0; i < Math.min(socketList.size(), MAX_SOCKETS); i++) {
            sockets.add(socketList.m_128778_(i));
        }
        ThermalProfile heat = tag.m_128425_("Heat", 10)
                ? ThermalProfile.load(tag.m_128469_("Heat")) : null;
        // These are the same bounds fromJson enforces: 20 to 200 ticks and 100 to 1000
        // thousandths.
        int quench = Math.max(20, Math.min(200, tag.m_128451_("QuenchTicks")));
        int immersion = Math.max(100, Math.min(1000, tag.m_128451_("Immersion")));
        // Patterns are not persisted.
        return new ProcessProfile(id, visual != null ? visual : id, heat, List.copyOf(ops),
                quench, immersion, List.copyOf(sockets), List.of());
    }

    /**
     * 4000 hundredths is the 40-unit maximum that fromJson accepts.
     */
    private static int clampWork(int work) {
        return Math.max(1, Math.min(4000, work));
    }

    /**
     * Non-finite values collapse to 0, which lies inside both the U and V ranges.
     */
    private static float clampU(float u) {
        return Float.isFinite(u) ? Math.max(0.0f, Math.min(1.0f, u)) : 0.0f;
    }

    private static float clampV(float v) {
        return Float.isFinite(v) ? Math.max(-0.5f, Math.min(0.5f, v)) : 0.0f;
    }

    @org.jetbrains.annotations.Nullable
    public ThermalProfile heat() {
        return heat;
    }
}
