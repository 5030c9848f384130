// Stand-in for Minecraft 1.20.1's RecipeManager: keeps recipes by id and by type; as a reload listener it reads
// data/<ns>/recipes/**.json through the serializer each file's "type" names.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private static final Gson GSON = new Gson();

    /**
     * Decides whether a recipe file is loaded at all (Forge's "conditions"); the Forge stand-in may set it.
     * By default a file is loaded.
     */
    public static volatile Predicate<JsonObject> conditionFilter = json -> true;

    private volatile Map<ResourceLocation, Recipe<?>> byName = Map.of();
    private volatile Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> byType = Map.of();
    /** Files that failed to load on the last reload, id -> reason. */
    private final Map<ResourceLocation, String> errors = new TreeMap<>();

    public RecipeManager() {
        super(GSON, "recipes");
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        List<Recipe<?>> loaded = new ArrayList<>();
        errors.clear();
        // The files are first copied into a TreeMap, so recipes load, fail and are logged in id
        // order. The game walks the map it is given in that map's own order.
        for (Map.Entry<ResourceLocation, JsonElement> file : new TreeMap<>(files).entrySet()) {
            ResourceLocation id = file.getKey();
            if (id.m_135815_().startsWith("_")) {
                continue;
            }
            try {
                JsonObject json = GsonHelper.m_13918_(file.getValue(), "top element");
                if (!conditionFilter.test(json)) {
                    continue;
                }
                loaded.add(m_44045_(id, json));
            } catch (IllegalArgumentException | JsonParseException e) {
                errors.put(id, String.valueOf(e.getMessage()));
                // Only the message is logged here. The game passes the exception itself, so its
                // log also carries the stack trace.
                LOGGER.error("Parsing error loading recipe {}: {}", id, e.getMessage());
            }
        }
        m_44024_(loaded);
        LOGGER.info("Loaded {} recipes", loaded.size());
    }

    /** Reads one recipe through the serializer its "type" names. */
    public static Recipe<?> m_44045_(ResourceLocation id, JsonObject json) {
        String type = GsonHelper.m_13906_(json, "type");
        RecipeSerializer<?> serializer = BuiltInRegistries.f_256769_.m_7745_(new ResourceLocation(type));
        if (serializer == null) {
            throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
        }
        return serializer.m_6729_(id, json);
    }

    /** Replaces every recipe with these. */
    public void m_44024_(Iterable<? extends Recipe<?>> recipes) {
        Map<ResourceLocation, Recipe<?>> names = new LinkedHashMap<>();
        Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> types = new LinkedHashMap<>();
        for (Recipe<?> recipe : recipes) {
            if (names.put(recipe.m_6423_(), recipe) != null) {
                throw new IllegalStateException("Duplicate recipe ignored with ID " + recipe.m_6423_());
            }
            types.computeIfAbsent(recipe.m_6671_(), t -> new LinkedHashMap<>()).put(recipe.m_6423_(), recipe);
        }
        byName = names;
        byType = types;
    }

    /** Host: adds one recipe (or replaces the one with its id). */
    public synchronized void add(Recipe<?> recipe) {
        Map<ResourceLocation, Recipe<?>> names = new LinkedHashMap<>(byName);
        names.put(recipe.m_6423_(), recipe);
        m_44024_(names.values());
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        return new ArrayList<>((Collection<T>) (Collection<?>) byType.getOrDefault(type, Map.of()).values());
    }

    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    public Collection<Recipe<?>> m_44051_() {
        return new ArrayList<>(byName.values());
    }
}
