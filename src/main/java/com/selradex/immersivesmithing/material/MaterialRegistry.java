/*
 * Holds the resolved material families and a per-item lookup of family and units, built against
 * the current item tags. On reload, the nested Loader parses the data pack files into two static
 * volatile snapshots, installs their thermals into ProcessResolver and marks SmithingData dirty.
 * build later merges those snapshots with the API providers' definitions, expands each source rule
 * into items, takes out items that two families claim, and resolves each family's cast outputs.
 * withDerived adds entries on top without changing families or the ambiguous set, and every
 * instance is immutable once built.
 */
package com.selradex.immersivesmithing.material;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.api.ISmithingMaterialProvider;
import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.recipe.CompatibilityReport;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.work.ProcessResolver;
import com.selradex.immersivesmithing.work.ThermalProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;

import org.jetbrains.annotations.Nullable;

/**
 * The material families and, for every item they list, the family and units it stands for.
 * An item that two families list belongs to neither: it is ambiguous.
 */
public final class MaterialRegistry {

    /** What one item is worth: its family, its units and the rule that listed it. */
    public record Entry(ResourceLocation family, int units, String rule) {
    }

    /** The definitions the last data pack load read, in file order. */
    private static volatile List<MaterialDefinition> loaded = List.of();
    /** The thermals of those definitions, by family. */
    private static volatile Map<ResourceLocation, ThermalProfile> loadedThermals = Map.of();

    private final Map<ResourceLocation, MaterialFamily> families;
    /**
     * Never holds an ambiguous item; once an item is ambiguous it stays out of this map.
     */
    private final Map<Item, Entry> entries;
    /**
     * Kept so that a third family, or withDerived, cannot put a contested item back into entries.
     */
    private final Set<Item> ambiguous;

    private MaterialRegistry(Map<ResourceLocation, MaterialFamily> families, Map<Item, Entry> entries,
                             Set<Item> ambiguous) {
        this.families = families;
        this.entries = entries;
        this.ambiguous = ambiguous;
    }

    /**
     * The registry for the current tags: the loaded data pack families, then those the API
     * providers add. The first definition of a family id wins.
     */
    public static MaterialRegistry build(CompatibilityReport report) {
        // Each snapshot is read once and copied, so a reload that swaps the static field during
        // build does not change the list being iterated.
        final List<MaterialDefinition> definitions = new ArrayList<>(loaded);
        final Map<ResourceLocation, ThermalProfile> thermals = new HashMap<>(loadedThermals);
        for (ISmithingMaterialProvider provider : ImmersiveSmithingAPI.materialProviders()) {
            for (MaterialDefinition definition : provider.materials()) {
                definitions.add(definition);
                if (definition.thermal() != null) {
                    // putIfAbsent lets a data pack thermal beat any provider's thermal for the
                    // same family, and among providers the first one wins.
                    thermals.putIfAbsent(definition.family(), definition.thermal());
                }
            }
        }
        // Provider thermals join the data pack ones; data pack files win.
        if (!thermals.equals(loadedThermals)) {
            // Runs only when providers added thermals; otherwise the set the Loader installed
            // stays in place.
            ProcessResolver.installMaterialThermals(thermals);
        }

        final Map<ResourceLocation, MaterialFamily> families = new LinkedHashMap<>();
        final Map<Item, Entry> entries = new LinkedHashMap<>();
        final Set<Item> ambiguous = new HashSet<>();
        // Data pack files come first in name order, then providers in order, so for one family id
        // a data pack file always beats a provider.
        for (MaterialDefinition definition : definitions) {
            if (families.containsKey(definition.family())) {
                report.note("Material family " + definition.family() + " is defined twice; the first definition is used");
                continue;
            }
            final List<MaterialFamily.Source> sources = new ArrayList<>();
            final Set<Item> seen = new LinkedHashSet<>();
            for (MaterialDefinition.Source source : definition.sources()) {
                // An unknown item id or an unbound tag yields no items, so such a source adds
                // nothing and reports nothing.
                for (Item item : items(source.rule())) {
                    // Within a family the first source that lists an item sets its worth.
                    if (!seen.add(item)) {
                        continue;
                    }
                    sources.add(new MaterialFamily.Source(item, source.units(), source.rule()));
                    final Entry other = entries.get(item);
                    // For example, if family A lists iron_nugget and family B then lists it too,
                    // the entry is removed and the item marked ambiguous; a third family listing
                    // it later meets the ambiguous check and is not entered. The item still stays
                    // in each family's own source list.
                    if (other != null && !other.family().equals(definition.family())) {
                        entries.remove(item);
                        ambiguous.add(item);
                    } else if (!ambiguous.contains(item)) {
                        entries.put(item, new Entry(definition.family(), source.units(), source.rule()));
                    }
                }
            }
            // Cast outputs are resolved from the family's full source list, ambiguous items
            // included.
            families.put(definition.family(), new MaterialFamily(definition.family(), definition.displayName(),
                    definition.tint(), definition.requiresIgnition(), definition.requiredFuelTag(),
                    definition.meltMultiplier(), definition.upgradePolicy(), List.copyOf(sources),
                    CastOutputs.resolve(definition.family(), sources, definition.casting(), List.of(), report)));
        }
        // Unmodifiable views over maps that nothing else holds, so callers of families() and
        // lookup cannot change the registry.
        return new MaterialRegistry(Collections.unmodifiableMap(families), Collections.unmodifiableMap(entries),
                Collections.unmodifiableSet(ambiguous));
    }

    /**
     * This registry plus entries worked out elsewhere (such as whole-unit components). They fill
     * only items that no family lists.
     */
    public MaterialRegistry withDerived(Map<Item, Entry> derived) {
        // A fresh copy, so the registry this is called on is left unchanged.
        final Map<Item, Entry> next = new LinkedHashMap<>(entries);
        derived.forEach((item, entry) -> {
            // putIfAbsent means a derived entry never replaces a family's entry, and the ambiguous
            // check keeps a contested item from coming back: a derived entry for an item a family
            // already lists is ignored.
            if (!ambiguous.contains(item)) {
                next.putIfAbsent(item, entry);
            }
        });
        // The families map and the ambiguous set are shared with this registry; both are already
        // unmodifiable.
        return new MaterialRegistry(families, Collections.unmodifiableMap(next), ambiguous);
    }

    /** The items an item id or {@code #tag} names; nothing for an unknown id or an unbound tag. */
    private static List<Item> items(String rule) {
        // A tag rule lists whatever the tag holds at the moment build runs, so the result follows
        // the tags currently bound.
        if (rule.startsWith("#")) {
            return BuiltInRegistries.f_257033_.m_203431_(ItemTags.create(new ResourceLocation(rule.substring(1))))
                    .map(set -> set.m_203614_().map(Holder::m_203334_).toList())
                    .orElse(List.of());
        }
        // Definitions from providers skip fromJson's id check, so a malformed id in their rules
        // throws here and out of build.
        final ResourceLocation id = new ResourceLocation(rule);
        return BuiltInRegistries.f_257033_.m_7804_(id) ? List.of(BuiltInRegistries.f_257033_.m_7745_(id)) : List.of();
    }

    /** The item's family and units, or null when no family, or more than one, lists it. */
    @Nullable
    public Entry lookup(Item item) {
        // Returns null both for an item no family lists and for an ambiguous item; isAmbiguous
        // tells the two apart.
        return entries.get(item);
    }

    public Optional<MaterialFamily> family(ResourceLocation id) {
        return Optional.ofNullable(families.get(id));
    }

    public boolean isAmbiguous(Item item) {
        return ambiguous.contains(item);
    }

    public Collection<MaterialFamily> families() {
        // In insertion order: data pack families first, then provider families.
        return families.values();
    }

    /** Reads {@code data/<ns>/immersive_smithing/materials/*.json}. */
    public static final class Loader extends SimpleJsonResourceReloadListener {
        /**
         * Used to evaluate each file's "conditions" block.
         */
        private final ICondition.IContext context;

        public Loader(ICondition.IContext context) {
            super(new Gson(), "immersive_smithing/materials");
            this.context = context;
        }

        /**
         * Called from the override below.
         */
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                             ProfilerFiller profiler) {
            // The new list and map are filled locally and swapped in only at the end, so readers
            // never see a half-loaded set.
            final List<MaterialDefinition> next = new ArrayList<>();
            final Map<ResourceLocation, ThermalProfile> thermals = new HashMap<>();
            // Name order, so the first of two files for one family is always the same one.
            for (Map.Entry<ResourceLocation, JsonElement> file : new TreeMap<>(files).entrySet()) {
                try {
                    final JsonObject json = GsonHelper.m_13918_(file.getValue(), "material");
                    // A file whose conditions fail is skipped without being logged.
                    if (!CraftingHelper.processConditions(json, "conditions", context)) {
                        continue;
                    }
                    final MaterialDefinition definition = MaterialDefinition.fromJson(file.getKey(), json);
                    next.add(definition);
                    if (definition.thermal() != null) {
                        // The first file in name order sets a family's thermal, which matches
                        // build keeping the first definition of a family.
                        thermals.putIfAbsent(definition.family(), definition.thermal());
                    }
                } catch (RuntimeException e) {
                    // A broken file is left out; the others still load.
                    ImmersiveSmithing.LOGGER.error("Invalid material {}: {}", file.getKey(), e.getMessage());
                }
            }
            loaded = List.copyOf(next);
            // Immutable copies; the map has no null values because only non-null thermals are put
            // into it.
            loadedThermals = Map.copyOf(thermals);
            // Installed here on every reload; build reinstalls them only when providers add more.
            ProcessResolver.installMaterialThermals(thermals);
            // After the swap, so the rebuild reads the new families.
            SmithingData.markDirty();
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                               ProfilerFiller profiler) {
            apply(files, manager, profiler);
        }
    }
}
