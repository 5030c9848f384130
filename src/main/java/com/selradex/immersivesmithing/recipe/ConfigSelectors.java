/*
 * Reads five recipe config lists from ServerConfig through fromConfig and turns each accepted
 * entry into a selector string of the form key = entry. Each accepted entry is reported to the
 * CompatibilityReport as a selector, and each rejected one as a problem. The returned instance
 * holds immutable lookups for recipe ids, mod namespaces, item exclusions and smithing recipe ids,
 * each exclusion and smithing entry mapped to the selector that named it. Its only mutable state
 * is the withheld map, which withhold fills. NONE stays empty, so callers can use it when no
 * config has been resolved.
 */
package com.selradex.immersivesmithing.recipe;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.compat.Integrations;
import com.selradex.immersivesmithing.config.ServerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * The recipe-related config entries, resolved once against the live registries.
 *
 * <ul>
 *   <li>{@code recipeBlacklist} and {@code modBlacklist} are kept as validated ids and namespaces;</li>
 *   <li>{@code autoDetectExclusions} is expanded, tags included, to the items it names;</li>
 *   <li>{@code smithingRecipeBlacklist} maps each recipe id to the config line that named it;</li>
 *   <li>{@code materialFamilyBlacklist} and the disabled integrations are recorded as selectors.</li>
 * </ul>
 *
 * Every malformed entry becomes a {@link CompatibilityReport} problem attributed to the config key
 * that named it, and is logged once.
 */
public final class ConfigSelectors {
    public static final String RECIPE_BLACKLIST = "recipes.recipeBlacklist";
    public static final String MOD_BLACKLIST = "recipes.modBlacklist";
    public static final String AUTO_DETECT_EXCLUSIONS = "recipes.autoDetectExclusions";
    public static final String SMITHING_RECIPE_BLACKLIST = "recipes.smithingRecipeBlacklist";
    public static final String MATERIAL_FAMILY_BLACKLIST = "recipes.materialFamilyBlacklist";

    /** Empty selectors; nothing is ever withheld on this instance. */
    public static final ConfigSelectors NONE =
            new ConfigSelectors(Set.of(), Set.of(), Map.of(), Map.of());

    /**
     * Static and shared by every fromConfig call, so a given problem line is logged at most once
     * while this class is loaded, even though the report receives it on every resolution.
     */
    private static final Set<String> WARNED = Collections.synchronizedSet(new HashSet<>());

    private final Set<String> recipeBlacklist;
    private final Set<String> modBlacklist;
    private final Map<Item, String> autoExclusions;
    private final Map<ResourceLocation, String> smithingBlacklist;
    /**
     * The only field changed after construction. Each item keeps the first selector recorded for
     * it.
     */
    private final Map<Item, String> withheld = new HashMap<>();

    private ConfigSelectors(Set<String> recipeBlacklist, Set<String> modBlacklist,
                            Map<Item, String> autoExclusions, Map<ResourceLocation, String> smithingBlacklist) {
        this.recipeBlacklist = recipeBlacklist;
        this.modBlacklist = modBlacklist;
        this.autoExclusions = autoExclusions;
        this.smithingBlacklist = smithingBlacklist;
    }

    public static ConfigSelectors fromConfig(CompatibilityReport report) {
        Set<String> recipes = new LinkedHashSet<>();
        for (String raw : ServerConfig.list(ServerConfig.RECIPE_BLACKLIST)) {
            ResourceLocation id = id(raw, RECIPE_BLACKLIST, report);
            if (id == null) {
                continue;
            }
            // Stored as the parsed id's string form, not the raw text, so surrounding whitespace
            // in the config line does not reach the blacklist.
            recipes.add(id.toString());
            report.selector(selector(RECIPE_BLACKLIST, id.toString()));
        }

        Set<String> mods = new LinkedHashSet<>();
        for (String raw : ServerConfig.list(ServerConfig.MOD_BLACKLIST)) {
            String namespace = raw.trim();
            if (namespace.isEmpty() || !ResourceLocation.m_135843_(namespace)) {
                problem(report, MOD_BLACKLIST, raw, "not a mod id");
                continue;
            }
            mods.add(namespace);
            report.selector(selector(MOD_BLACKLIST, namespace));
            // A namespace that passes the check is kept even when no such mod is loaded; that case
            // only adds a note.
            if (!ModList.get().isLoaded(namespace)) {
                report.note(selector(MOD_BLACKLIST, namespace) + ": no mod with this id is loaded");
            }
        }

        Map<Item, String> exclusions = new LinkedHashMap<>();
        List<String> tags = new ArrayList<>();
        for (String raw : ServerConfig.list(ServerConfig.AUTO_DETECT_EXCLUSIONS)) {
            String entry = raw.trim();
            // Tag entries are held back for the second loop so they cannot claim items that plain
            // ids also name.
            if (entry.startsWith("#")) {
                tags.add(entry);
                continue;
            }
            ResourceLocation id = id(entry, AUTO_DETECT_EXCLUSIONS, report);
            if (id == null) {
                continue;
            }
            String key = selector(AUTO_DETECT_EXCLUSIONS, id.toString());
            report.selector(key);
            // An unregistered id is still reported as a selector, but it adds no exclusion.
            if (!BuiltInRegistries.f_257033_.m_7804_(id)) {
                report.note(key + ": no such item is registered");
                continue;
            }
            // putIfAbsent lets the first line that names an item win. For example,
            // minecraft:iron_sword listed before #minecraft:swords keeps the selector
            // recipes.autoDetectExclusions = minecraft:iron_sword.
            exclusions.putIfAbsent(BuiltInRegistries.f_257033_.m_7745_(id), key);
        }
        // Tags are expanded after the plain ids, so an item named directly keeps its own selector.
        for (String tagEntry : tags) {
            // Dropping the '#' from a bare "#" leaves an empty string, which id reports as not a
            // valid id.
            ResourceLocation id = id(tagEntry.substring(1), AUTO_DETECT_EXCLUSIONS, report);
            if (id == null) {
                continue;
            }
            String key = selector(AUTO_DETECT_EXCLUSIONS, "#" + id);
            report.selector(key);
            TagKey<Item> tag = ItemTags.create(id);
            // A tag missing from the registry falls back to an empty list, so it gets the same
            // note as an empty tag.
            List<Item> members = BuiltInRegistries.f_257033_.m_203431_(tag)
                    .map(set -> set.m_203614_().map(Holder::m_203334_).toList())
                    .orElse(List.of());
            if (members.isEmpty()) {
                report.note(key + ": the tag is empty or does not exist");
            }
            for (Item member : members) {
                exclusions.putIfAbsent(member, key);
            }
        }

        Map<ResourceLocation, String> smithings = new LinkedHashMap<>();
        for (String raw : ServerConfig.list(ServerConfig.SMITHING_RECIPE_BLACKLIST)) {
            ResourceLocation id = id(raw, SMITHING_RECIPE_BLACKLIST, report);
            if (id == null) {
                continue;
            }
            String key = selector(SMITHING_RECIPE_BLACKLIST, id.toString());
            // Unlike exclusions, the smithing recipe id is not checked for existence here. Lookups
            // happen later through smithingBlacklisted.
            smithings.put(id, key);
            report.selector(key);
        }

        // Families are only recorded as selectors here.
        for (String family : ServerConfig.list(ServerConfig.MATERIAL_FAMILY_BLACKLIST)) {
            // Family entries are only trimmed, not validated, so a blank line yields a selector
            // ending in " = ".
            report.selector(selector(MATERIAL_FAMILY_BLACKLIST, family.trim()));
        }

        // Disabled integrations, recorded as selectors in a stable order.
        new TreeSet<>(Integrations.disabledNamespaces())
                .forEach(ns -> report.selector(Integrations.configKey(ns)));

        // The copies are immutable, and Map.copyOf does not keep the LinkedHashMap order.
        // Insertion order only mattered for putIfAbsent precedence while building.
        return new ConfigSelectors(Set.copyOf(recipes), Set.copyOf(mods),
                Map.copyOf(exclusions), Map.copyOf(smithings));
    }

    /** The canonical "this exact config line matched" key. */
    public static String selector(String key, String entry) {
        // For example, selector(RECIPE_BLACKLIST, "minecraft:foo") gives "recipes.recipeBlacklist
        // = minecraft:foo". RecipeDecisions.bySelector groups decisions by this exact string.
        return key + " = " + entry;
    }

    public Set<String> recipeBlacklist() {
        return recipeBlacklist;
    }

    public Set<String> modBlacklist() {
        return modBlacklist;
    }

    @Nullable
    public String autoExclusion(Item item) {
        // Returns null for an item no exclusion entry or tag named.
        return autoExclusions.get(item);
    }

    public Map<Item, String> autoExclusions() {
        return autoExclusions;
    }

    @Nullable
    public String smithingBlacklisted(ResourceLocation recipeId) {
        // Returns null when the recipe id was not blacklisted.
        return smithingBlacklist.get(recipeId);
    }

    /**
     * Records the selector that withheld an item; the first one recorded wins. Ignored on
     * {@link #NONE}.
     */
    void withhold(Item item, String selector) {
        // NONE is a shared static instance, and this reference check keeps its map empty for every
        // caller.
        if (this != NONE) {
            withheld.putIfAbsent(item, selector);
        }
    }

    /** The selector that withheld this item, if any. */
    @Nullable
    public String withheld(Item item) {
        return withheld.get(item);
    }

    @Nullable
    private static ResourceLocation id(String raw, String key, CompatibilityReport report) {
        // A blank entry short-circuits to null. Otherwise the trimmed text is parsed, and a null
        // parse result is reported using the untrimmed raw text.
        ResourceLocation id = raw.isBlank() ? null : ResourceLocation.m_135820_(raw.trim());
        if (id == null) {
            problem(report, key, raw, "not a valid id");
        }
        return id;
    }

    private static void problem(CompatibilityReport report, String key, String raw, String why) {
        // Produces a line like: recipes.modBlacklist entry "x": not a mod id, ignored. The same
        // string is both the report entry and the deduplication key in WARNED.
        String line = key + " entry \"" + raw + "\": " + why + ", ignored";
        report.selectorProblem(line);
        if (WARNED.add(line)) {
            ImmersiveSmithing.LOGGER.warn("Immersive Smithing config: {}", line);
        }
    }
}
