// Stand-in for Minecraft 1.20.1's ItemTags (with Forge's create): the item tags this mod names, and the
// item tag table, which the host binds from data/<ns>/tags/items/*.json.
package net.minecraft.tags;

import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> f_13168_ = m_203854_("planks");
    public static final TagKey<Item> f_13182_ = m_203854_("logs");
    public static final TagKey<Item> f_13160_ = m_203854_("coals");

    private static TagKey<Item> m_203854_(String name) {
        return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(name));
    }

    /** Forge's ItemTags.create. */
    public static TagKey<Item> create(ResourceLocation id) {
        return TagKey.m_203882_(Registries.f_256913_, id);
    }

    /** Replaces the item tag table: each tag id with the items it holds (references already resolved). */
    public static void bind(Map<ResourceLocation, ? extends Collection<Item>> table) {
        Map<TagKey<Item>, Collection<Item>> keyed = new LinkedHashMap<>();
        table.forEach((id, items) -> keyed.put(create(id), items));
        ((MappedRegistry<Item>) BuiltInRegistries.f_257033_).bindTags(keyed);
    }

    /**
     * Reads every {@code data/<ns>/tags/items/**.json} that the manager has (all files of one tag, merged;
     * {@code "replace": true} drops the earlier ones), resolves {@code "#ns:tag"} references and unknown or
     * optional entries, and binds the result. Returns the table bound.
     */
    public static Map<ResourceLocation, Set<Item>> loadFrom(ResourceManager manager) {
        Map<ResourceLocation, List<String>> raw = new LinkedHashMap<>();
        manager.listResourceStacks("tags/items", p -> p.m_135815_().endsWith(".json")).forEach((file, stacks) -> {
            String path = file.m_135815_().substring("tags/items/".length(), file.m_135815_().length() - ".json".length());
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path);
            for (Resource resource : stacks) {
                try (Reader reader = resource.m_215508_()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    List<String> entries = raw.computeIfAbsent(id, k -> new java.util.ArrayList<>());
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        entries.clear();
                    }
                    JsonArray values = json.has("values") ? json.getAsJsonArray("values") : new JsonArray();
                    for (JsonElement value : values) {
                        entries.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                    }
                } catch (Exception e) {
                    // Any unreadable file stops the whole load with an exception, unlike
                    // Minecraft, which logs the file and loads the other tags.
                    throw new IllegalStateException("Could not read item tag file " + file + ": " + e.getMessage(), e);
                }
            }
        });
        Map<ResourceLocation, Set<Item>> table = new LinkedHashMap<>();
        for (ResourceLocation id : raw.keySet()) {
            table.put(id, resolve(id, raw, new ArrayDeque<>()));
        }
        bind(table);
        return table;
    }

    /** A reload listener that runs {@link #loadFrom} (put it before the recipes, which read tags). */
    public static PreparableReloadListener reloadListener() {
        return ItemTags::loadFrom;
    }

    private static Set<Item> resolve(ResourceLocation id, Map<ResourceLocation, List<String>> raw, Deque<ResourceLocation> seen) {
        Set<Item> out = new LinkedHashSet<>();
        if (seen.contains(id)) {
            return out;
        }
        seen.push(id);
        for (String entry : raw.getOrDefault(id, List.of())) {
            if (entry.startsWith("#")) {
                // A reference to a tag that has no file adds nothing here, where Minecraft refuses
                // to load the referring tag.
                out.addAll(resolve(new ResourceLocation(entry.substring(1)), raw, seen));
            } else {
                ResourceLocation itemId = ResourceLocation.m_135820_(entry);
                // An unknown or unparsable item id is skipped and the rest of the tag still binds,
                // and an object entry's required flag is never read; Minecraft instead drops a
                // whole tag that misses a required entry.
                if (itemId != null && BuiltInRegistries.f_257033_.m_7804_(itemId)) {
                    out.add(BuiltInRegistries.f_257033_.m_7745_(itemId));
                }
            }
        }
        seen.pop();
        return out;
    }

    private ItemTags() {
    }
}
