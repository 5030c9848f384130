// Stand-in for Forge 47's ForgeConfigSpec: only the members this mod calls.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A tree of typed config values on night-config.
 *
 * <p>A {@link Builder} defines the values (with comments, sections, ranges, lists and enums) and
 * {@link Builder#build()} returns the spec. {@link #setConfig} binds a {@link CommentedConfig}
 * (a file or an in-memory TOML tree) or unbinds with {@code null}. Binding corrects the config:
 * every value that is missing, of the wrong type, out of range or refused by its validator is
 * replaced by its default, entries the spec does not know are removed, and comments are written.
 * A corrected file config is saved.
 *
 * <p>{@link ConfigValue#get()} reads the bound config and returns the default while nothing is
 * bound, or when the stored value is missing or invalid.
 */
public class ForgeConfigSpec {

    private static final System.Logger LOGGER = System.getLogger("ForgeConfigSpec");

    /** Every value in definition order. */
    private final Map<List<String>, ValueSpec> values = new LinkedHashMap<>();
    /** Every section path (each prefix of a value path and every pushed path), with its comment. */
    private final Map<List<String>, String> sections = new LinkedHashMap<>();
    private boolean built;

    private volatile CommentedConfig config;

    private ForgeConfigSpec() {
    }

    // ---------------------------------------------------------------------
    // Binding
    // ---------------------------------------------------------------------

    /**
     * Binds {@code config} (corrected as the class comment says) or unbinds with {@code null}.
     */
    public synchronized void setConfig(CommentedConfig config) {
        if (config != null) {
            int[] counts = correctCounting(config);
            if (counts[1] + counts[2] > 0) {
                LOGGER.log(System.Logger.Level.WARNING,
                        "Configuration {0} corrected: {1} invalid value(s) reset to defaults, "
                                + "{2} unknown entry(ies) removed", describe(config), counts[1], counts[2]);
            }
            if (config instanceof FileConfig file) {
                file.save();
            }
        }
        this.config = config;
    }

    /** Whether a config is bound. */
    public boolean isLoaded() {
        return config != null;
    }

    /** Writes the bound config back to its file; an in-memory config needs no saving. */
    public void save() {
        CommentedConfig current = config;
        if (current == null) {
            throw new IllegalStateException("Cannot save a config spec that has no config loaded");
        }
        if (current instanceof FileConfig file) {
            file.save();
        }
    }

    /** Returns {missing values added, invalid values reset, unknown entries removed}. */
    private int[] correctCounting(CommentedConfig config) {
        int added = 0;
        int reset = 0;
        int removed = 0;
        // A section path holding a plain value would block the values below it.
        for (List<String> section : sections.keySet()) {
            Object raw = raw(config, section);
            if (raw != null && !(raw instanceof UnmodifiableConfig)) {
                config.remove(section);
                removed++;
            }
        }
        for (ValueSpec spec : values.values()) {
            Object raw = raw(config, spec.path);
            if (spec.read(raw) == null) {
                config.set(spec.path, spec.store(spec.defaultValue));
                if (raw == null) {
                    added++;
                } else {
                    reset++;
                }
            }
        }
        for (List<String> unknown : unknownEntries(config, List.of())) {
            config.remove(unknown);
            removed++;
        }
        for (Map.Entry<List<String>, String> section : sections.entrySet()) {
            if (section.getValue() != null && raw(config, section.getKey()) instanceof UnmodifiableConfig) {
                comment(config, section.getKey(), section.getValue());
            }
        }
        for (ValueSpec spec : values.values()) {
            comment(config, spec.path, spec.fullComment());
        }
        return new int[] {added, reset, removed};
    }

    private static void comment(CommentedConfig config, List<String> path, String comment) {
        if (comment != null && !comment.equals(config.getComment(path))) {
            config.setComment(path, comment);
        }
    }

    private List<List<String>> unknownEntries(UnmodifiableConfig config, List<String> parent) {
        List<List<String>> out = new ArrayList<>();
        for (Map.Entry<String, Object> entry : new ArrayList<>(config.valueMap().entrySet())) {
            List<String> path = append(parent, entry.getKey());
            if (values.containsKey(path)) {
                continue;
            }
            if (sections.containsKey(path) && entry.getValue() instanceof UnmodifiableConfig sub) {
                out.addAll(unknownEntries(sub, path));
                continue;
            }
            out.add(path);
        }
        return out;
    }

    /** The value at {@code path}, or null when it or a section above it is missing or not a table. */
    private static Object raw(UnmodifiableConfig config, List<String> path) {
        try {
            return config.get(path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String describe(CommentedConfig config) {
        return config instanceof FileConfig file ? String.valueOf(file.getNioPath()) : "(in memory)";
    }

    private static List<String> append(List<String> parent, String key) {
        List<String> path = new ArrayList<>(parent.size() + 1);
        path.addAll(parent);
        path.add(key);
        return List.copyOf(path);
    }

    private static List<String> split(String path) {
        return List.of(path.split("\\."));
    }

    // ---------------------------------------------------------------------
    // Builder
    // ---------------------------------------------------------------------

    public static class Builder {
        private final ForgeConfigSpec spec = new ForgeConfigSpec();
        private final List<String> current = new ArrayList<>();
        private String comment;
        /**
         * No builder method sets translation or worldRestart here, unlike Forge's translation and
         * worldRestart calls, so both are only ever cleared.
         */
        private String translation;
        private boolean worldRestart;

        public Builder() {
        }

        /** Comment for the next value or section. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /** Opens a section, e.g. {@code push("recipes")} or {@code push("a.b")}. */
        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            for (String key : path) {
                current.add(key);
                List<String> section = List.copyOf(current);
                if (spec.values.containsKey(section)) {
                    throw new IllegalArgumentException("Config path " + String.join(".", section)
                            + " is both a value and a section");
                }
                spec.sections.putIfAbsent(section, null);
            }
            // The pending comment belongs to the innermost pushed section.
            if (comment != null) {
                spec.sections.put(List.copyOf(current), comment);
            }
            clearPending();
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > current.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " sections when only "
                        + current.size() + " are pushed");
            }
            for (int i = 0; i < count; i++) {
                current.remove(current.size() - 1);
            }
            return this;
        }

        // --- plain values ----------------------------------------------

        public BooleanValue define(String path, boolean defaultValue) {
            return define(split(path), defaultValue);
        }

        public BooleanValue define(List<String> path, boolean defaultValue) {
            return add(new BooleanValue(spec, entry(path, defaultValue,
                    raw -> raw instanceof Boolean ? raw : null, Function.identity(), v -> true, null)));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(split(path), defaultValue, value -> true);
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue, Predicate<Object> validator) {
            Objects.requireNonNull(defaultValue, "defaultValue");
            Function<Object, Object> reader = kindReader(defaultValue);
            Function<Object, Object> writer = defaultValue instanceof List<?>
                    ? v -> new ArrayList<>((List<?>) v) : Function.identity();
            return add(new ConfigValue<>(spec, entry(path, defaultValue, reader, writer, validator, null)));
        }

        // --- ranges ----------------------------------------------------

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return defineInRange(split(path), defaultValue, min, max);
        }

        public IntValue defineInRange(List<String> path, int defaultValue, int min, int max) {
            checkRange(defaultValue, min, max, path);
            Function<Object, Object> reader = raw -> integral(raw) && fitsInt((Number) raw)
                    ? (Object) ((Number) raw).intValue() : null;
            return add(new IntValue(spec, entry(path, defaultValue, reader, Function.identity(),
                    v -> (Integer) v >= min && (Integer) v <= max, "Range: " + min + " ~ " + max)));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return defineInRange(split(path), defaultValue, min, max);
        }

        public DoubleValue defineInRange(List<String> path, double defaultValue, double min, double max) {
            checkRange(defaultValue, min, max, path);
            // Any number is accepted for a double, so "speed = 1" reads as 1.0.
            Function<Object, Object> reader = raw -> raw instanceof Number n ? (Object) n.doubleValue() : null;
            return add(new DoubleValue(spec, entry(path, defaultValue, reader, Function.identity(),
                    v -> (Double) v >= min && (Double) v <= max, "Range: " + min + " ~ " + max)));
        }

        // --- lists -----------------------------------------------------

        /** A list whose every element passes {@code elementValidator}; an empty list is valid. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                                                             Predicate<Object> elementValidator) {
            return defineList(split(path), defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(List<String> path, List<? extends T> defaultValue,
                                                             Predicate<Object> elementValidator) {
            Objects.requireNonNull(defaultValue, "defaultValue");
            Function<Object, Object> reader = raw -> raw instanceof List<?> list
                    ? Collections.unmodifiableList(new ArrayList<>(list)) : null;
            Predicate<Object> validator = v -> ((List<?>) v).stream()
                    .allMatch(e -> e != null && elementValidator.test(e));
            List<? extends T> copy = Collections.unmodifiableList(new ArrayList<>(defaultValue));
            return add(new ConfigValue<>(spec, entry(path, copy, reader,
                    v -> new ArrayList<>((List<?>) v), validator, null)));
        }

        // --- enums -----------------------------------------------------

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return defineEnum(split(path), defaultValue);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(List<String> path, V defaultValue) {
            return defineEnum(path, defaultValue, defaultValue.getDeclaringClass().getEnumConstants());
        }

        @SafeVarargs
        @SuppressWarnings("varargs")
        public final <V extends Enum<V>> EnumValue<V> defineEnum(List<String> path, V defaultValue,
                                                                 V... acceptableValues) {
            return defineEnum(path, defaultValue, Arrays.asList(acceptableValues));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(List<String> path, V defaultValue,
                                                           Collection<V> acceptableValues) {
            Class<V> type = defaultValue.getDeclaringClass();
            Set<V> allowed = new LinkedHashSet<>(acceptableValues);
            if (!allowed.contains(defaultValue)) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + String.join(".", path)
                        + " is not an acceptable value");
            }
            Function<Object, Object> reader = raw -> {
                if (type.isInstance(raw)) {
                    return raw;
                }
                if (raw instanceof String name) {
                    for (V constant : type.getEnumConstants()) {
                        if (constant.name().equalsIgnoreCase(name)) {
                            return constant;
                        }
                    }
                }
                return null;
            };
            String allowedText = "Allowed values: "
                    + allowed.stream().map(Enum::name).collect(Collectors.joining(", "));
            // Stored by name, so the TOML holds a plain string.
            return add(new EnumValue<>(spec, entry(path, defaultValue, reader, v -> ((Enum<?>) v).name(),
                    allowed::contains, allowedText)));
        }

        // --- build -----------------------------------------------------

        public ForgeConfigSpec build() {
            if (!current.isEmpty()) {
                throw new IllegalStateException("Unbalanced push/pop: still inside " + String.join(".", current));
            }
            spec.built = true;
            return spec;
        }

        // --- helpers ---------------------------------------------------

        private ValueSpec entry(List<String> path, Object defaultValue, Function<Object, Object> reader,
                                Function<Object, Object> writer, Predicate<Object> validator, String extra) {
            if (spec.built) {
                throw new IllegalStateException("The spec is already built");
            }
            if (path.isEmpty()) {
                throw new IllegalArgumentException("A config value needs a path");
            }
            List<String> full = new ArrayList<>(current);
            full.addAll(path);
            List<String> key = List.copyOf(full);
            if (spec.values.containsKey(key) || spec.sections.containsKey(key)) {
                throw new IllegalArgumentException("Config path " + String.join(".", key) + " is defined twice");
            }
            for (int i = 1; i < key.size(); i++) {
                List<String> section = key.subList(0, i);
                if (spec.values.containsKey(section)) {
                    throw new IllegalArgumentException("Config path " + String.join(".", section)
                            + " is both a value and a section");
                }
                spec.sections.putIfAbsent(List.copyOf(section), null);
            }
            ValueSpec value = new ValueSpec(key, defaultValue, comment, extra, reader, writer, validator);
            clearPending();
            return value;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            spec.values.put(value.spec.path, value.spec);
            return value;
        }

        private void clearPending() {
            comment = null;
            translation = null;
            worldRestart = false;
        }

        private static boolean integral(Object raw) {
            return raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte;
        }

        private static boolean fitsInt(Number n) {
            return n.longValue() >= Integer.MIN_VALUE && n.longValue() <= Integer.MAX_VALUE;
        }

        private static <N extends Comparable<N>> void checkRange(N value, N min, N max, List<String> path) {
            if (min.compareTo(max) > 0 || value.compareTo(min) < 0 || value.compareTo(max) > 0) {
                throw new IllegalArgumentException("Default " + value + " of " + String.join(".", path)
                        + " is outside " + min + " ~ " + max);
            }
        }

        /** Reads a raw value as the same kind as the default, or null when it is another kind. */
        private static Function<Object, Object> kindReader(Object defaultValue) {
            if (defaultValue instanceof Boolean) {
                return raw -> raw instanceof Boolean ? raw : null;
            }
            if (defaultValue instanceof String) {
                return raw -> raw instanceof String ? raw : null;
            }
            if (defaultValue instanceof Integer) {
                return raw -> integral(raw) && fitsInt((Number) raw) ? (Object) ((Number) raw).intValue() : null;
            }
            if (defaultValue instanceof Long) {
                return raw -> integral(raw) ? (Object) ((Number) raw).longValue() : null;
            }
            if (defaultValue instanceof Double || defaultValue instanceof Float) {
                return raw -> raw instanceof Number n ? (Object) n.doubleValue() : null;
            }
            if (defaultValue instanceof List<?>) {
                return raw -> raw instanceof List<?> list ? Collections.unmodifiableList(new ArrayList<>(list)) : null;
            }
            Class<?> kind = defaultValue.getClass();
            return raw -> kind.isInstance(raw) ? raw : null;
        }
    }

    // ---------------------------------------------------------------------
    // Values
    // ---------------------------------------------------------------------

    /** What the spec knows about one value. */
    private static final class ValueSpec {
        final List<String> path;
        final Object defaultValue;
        final String comment;
        final String extra;
        final Function<Object, Object> reader;
        final Function<Object, Object> writer;
        final Predicate<Object> validator;

        ValueSpec(List<String> path, Object defaultValue, String comment, String extra,
                  Function<Object, Object> reader, Function<Object, Object> writer, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.extra = extra;
            this.reader = reader;
            this.writer = writer;
            this.validator = validator;
        }

        /** The typed value, or null when {@code raw} is missing, of the wrong kind or invalid. */
        Object read(Object raw) {
            if (raw == null) {
                return null;
            }
            try {
                Object value = reader.apply(raw);
                return value != null && validator.test(value) ? value : null;
            } catch (RuntimeException e) {
                // A validator that throws refuses the value.
                return null;
            }
        }

        /** The form kept in the config (enum names, mutable list copies). */
        Object store(Object value) {
            return writer.apply(value);
        }

        String fullComment() {
            if (comment == null) {
                return extra;
            }
            return extra == null ? comment : comment + "\n" + extra;
        }
    }

    public static class ConfigValue<T> {
        private final ForgeConfigSpec owner;
        final ValueSpec spec;

        ConfigValue(ForgeConfigSpec owner, ValueSpec spec) {
            this.owner = owner;
            this.spec = spec;
        }

        /** The bound value; the default while unloaded, or when the stored value is missing or invalid. */
        @SuppressWarnings("unchecked")
        public T get() {
            CommentedConfig config = owner.config;
            if (config == null) {
                return getDefault();
            }
            // Read and checked on every call here; Forge caches the value until the config is
            // reloaded or set.
            Object value = spec.read(raw(config, spec.path));
            return value != null ? (T) value : getDefault();
        }

        @SuppressWarnings("unchecked")
        public T getDefault() {
            return (T) spec.defaultValue;
        }

        /** Stores {@code value} in the bound config; {@link ForgeConfigSpec#save()} writes it out. */
        public void set(T value) {
            CommentedConfig config = owner.config;
            if (config == null) {
                throw new IllegalStateException("Cannot set " + String.join(".", spec.path)
                        + " before its config is loaded");
            }
            config.set(spec.path, spec.store(Objects.requireNonNull(value, "value")));
        }

        @Override
        public String toString() {
            return String.join(".", spec.path) + "=" + get();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ForgeConfigSpec owner, ValueSpec spec) {
            super(owner, spec);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ForgeConfigSpec owner, ValueSpec spec) {
            super(owner, spec);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(ForgeConfigSpec owner, ValueSpec spec) {
            super(owner, spec);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(ForgeConfigSpec owner, ValueSpec spec) {
            super(owner, spec);
        }
    }
}
