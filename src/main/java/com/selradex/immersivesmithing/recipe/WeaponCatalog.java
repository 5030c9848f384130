/*
 * Builds a JSON report of how the smithing system treats every item registered under one
 * namespace, and can write that report to a file. build records mod and version metadata and
 * groups the non-smithing source recipes of one SmithingData snapshot by the item they produce. It
 * then calls entry for each registered item in id order. entry lists the item's forge recipes and
 * native recipes and hands off to disposition, where the first rule that matches gives the
 * disposition id and its reason. Those ids are finally tallied into a sorted summary, and every
 * entry sees the same data object.
 */
package com.selradex.immersivesmithing.recipe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selradex.immersivesmithing.compat.CoverageDisposition;
import com.selradex.immersivesmithing.compat.CoveragePolicies;
import com.selradex.immersivesmithing.compat.Integrations;
import com.selradex.immersivesmithing.compat.epicknights.EpicEquipment;
import com.selradex.immersivesmithing.compat.epicknights.ExternalWorkflow;
import com.selradex.immersivesmithing.material.MaterialResolver;
import com.selradex.immersivesmithing.material.RecyclingValue;
import com.selradex.immersivesmithing.minigame.EquipmentClassifier;
import com.selradex.immersivesmithing.quality.QualityEligibility;
import com.selradex.immersivesmithing.quality.QualityHooks;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.fml.ModList;

/**
 * The answer to "what will Immersive Smithing do with this mod's gear?",
 * generated from the recipes the game actually compiled.
 */
public final class WeaponCatalog {

    /**
     * Pretty-printing Gson shared by write and toJson. HTML escaping is off, so characters such as
     * < or = in recipe text stay literal instead of becoming unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Keys are added in a fixed order, so the metadata comes first, then items, and the
     * dispositions summary is last. access is passed down to every recipe-result lookup.
     */
    public static JsonObject build(String namespace, RegistryAccess access) {
        SmithingData data = SmithingData.current();
        JsonObject root = new JsonObject();
        root.addProperty("mod", namespace);
        // Falls back to "not loaded" when no mod container has this id. The catalog is still
        // built, listing whatever is registered under that namespace.
        root.addProperty("version", ModList.get().getModContainerById(namespace)
                .map(c -> c.getModInfo().getVersion().toString()).orElse("not loaded"));
        // The integration key is left out entirely, rather than set to null, when Integrations has
        // no entry for this namespace.
        Integrations.forNamespace(namespace).ifPresent(i -> root.addProperty("integration", i.id()));
        // Every other loaded mod, sorted by id.
        JsonArray loaded = new JsonArray();
        // Leaves out exactly three ids: minecraft, forge and this mod. The remaining ids are
        // sorted so the array is stable.
        ModList.get().getMods().stream().map(m -> m.getModId())
                .filter(id -> !List.of("minecraft", "forge", "immersive_smithing").contains(id))
                .sorted().forEach(loaded::add);
        root.add("loaded_mods", loaded);

        // Every loaded mod with its version.
        JsonObject versions = new JsonObject();
        // Unlike loaded_mods, nothing is excluded here, so minecraft, forge and this mod also
        // appear with their versions.
        ModList.get().getMods().stream().sorted(Comparator.comparing(m -> m.getModId()))
                .forEach(m -> versions.addProperty(m.getModId(), m.getVersion().toString()));
        root.add("loaded_versions", versions);

        String tested = CoveragePolicies.testedVersions().get(namespace);
        // tested_version is written only when CoveragePolicies records a tested version for this
        // namespace.
        if (tested != null) root.addProperty("tested_version", tested);

        JsonArray items = new JsonArray();
        List<Item> registered = new ArrayList<>();
        // Filters the whole item registry down to entries whose namespace equals the requested
        // one.
        for (Item item : BuiltInRegistries.f_257033_) {
            if (BuiltInRegistries.f_257033_.m_7981_(item).m_135827_().equals(namespace)) registered.add(item);
        }
        // Sorting by full id string keeps the output stable, for example "mod:axe" before
        // "mod:sword".
        registered.sort(Comparator.comparing(i -> BuiltInRegistries.f_257033_.m_7981_(i).toString()));

        Map<Item, List<Recipe<?>>> sources = new HashMap<>();
        // SmithingRecipe instances are skipped because entry reports them separately under forge.
        // A recipe whose result lookup throws is quietly left out, so one broken recipe cannot
        // abort the whole catalog.
        for (Recipe<?> recipe : data.sourceRecipes()) {
            if (recipe instanceof SmithingRecipe) continue;
            try {
                ItemStack result = recipe.m_8043_(access);
                if (!result.m_41619_()) sources.computeIfAbsent(result.m_41720_(), k -> new ArrayList<>()).add(recipe);
            } catch (RuntimeException ignored) {
            }
        }

        // Each item's native recipes are ordered by recipe id. disposition relies on this order
        // when it picks the first retained recipe.
        sources.values().forEach(list -> list.sort(Comparator.comparing(
                r -> r.m_6423_().toString())));

        for (Item item : registered) {
            // An item with no native recipe gets an empty list. entry and disposition only read
            // it.
            items.add(entry(new ItemStack(item), data, access, sources.getOrDefault(item, List.of())));
        }
        root.add("items", items);

        // The TreeMap sorts disposition ids. Example: if two items get id "a" and one gets "b",
        // merge produces {"a":2,"b":1}.
        Map<String, Integer> counts = new TreeMap<>();
        items.forEach(e -> counts.merge(e.getAsJsonObject().get("disposition").getAsString(), 1, Integer::sum));
        JsonObject summary = new JsonObject();
        counts.forEach(summary::addProperty);
        root.add("dispositions", summary);
        return root;
    }

    /**
     * Broader than {@link EquipmentClassifier#isCandidate}: also counts any unstackable
     * item that can take damage or carries main-hand attack damage.
     */
    static boolean isEquipment(ItemStack stack) {
        // The classifier is checked first. After that, anything whose max stack size is not 1 is
        // rejected before the remaining checks run.
        if (EquipmentClassifier.isCandidate(stack)) return true;
        if (stack.m_41741_() != 1) return false;
        if (stack.m_41763_()) return true;
        return !stack.m_41638_(EquipmentSlot.MAINHAND)
                .get(Attributes.f_22281_).isEmpty();
    }

    /**
     * Builds one item's object. sources must be the list build grouped for this item.
     */
    private static JsonObject entry(ItemStack stack, SmithingData data, RegistryAccess access,
                                    List<Recipe<?>> sources) {
        Item item = stack.m_41720_();
        JsonObject out = new JsonObject();
        out.addProperty("id", BuiltInRegistries.f_257033_.m_7981_(item).toString());
        out.addProperty("kind", kind(stack));
        out.addProperty("shape", EquipmentClassifier.classify(stack).toString());

        // The forge recipes that produce this item.
        JsonArray forge = new JsonArray();
        // The recipes are copied before sorting, so the sort never reorders the list that data
        // returned.
        List<SmithingRecipe> recipes = new ArrayList<>(data.recipesProducing(item));
        recipes.sort(Comparator.comparing(r -> r.m_6423_().toString()));
        for (SmithingRecipe r : recipes) {
            JsonObject f = new JsonObject();
            f.addProperty("recipe", r.m_6423_().toString());
            f.addProperty("material", r.family().toString());
            f.addProperty("units", r.metalUnits());
            f.addProperty("recoverable_units", r.recoverableUnits());
            f.addProperty("added_content_units", r.addedContentUnits());
            // Reported as FORGE_UPGRADE when any auxiliary ingredient consumes equipment, and
            // FORGE_BASE otherwise.
            f.addProperty("operation", r.auxiliary().stream().anyMatch(AuxiliaryIngredient::consumesEquipment)
                    ? "FORGE_UPGRADE" : "FORGE_BASE");
            JsonArray replaced = new JsonArray();
            r.replaces().forEach(id -> replaced.add(id.toString()));
            f.add("replaces", replaced);
            JsonArray aux = new JsonArray();
            r.auxiliary().forEach(a -> aux.add(describe(a)));
            f.add("components", aux);
            f.addProperty("pattern", r.anvilPattern().toString());
            // from is added only when the forge recipe carries a source recipe id.
            if (r.sourceRecipe() != null) f.addProperty("from", r.sourceRecipe().toString());
            forge.add(f);
        }
        out.add("forge", forge);

        // Native crafting, and what suppression did to it.
        JsonArray natives = new JsonArray();
        for (Recipe<?> r : sources) {
            JsonObject n = new JsonObject();
            n.addProperty("recipe", r.m_6423_().toString());
            ResourceLocation serializer = SourceRecipes.serializerId(r);
            // "?" stands in when SourceRecipes yields no serializer id.
            n.addProperty("type", serializer != null ? serializer.toString() : "?");
            JsonArray ingredients = new JsonArray();
            r.m_7527_().forEach(i -> ingredients.add(i.m_43942_()));
            n.add("ingredients", ingredients);
            // There is no try here, and none is needed. Only recipes whose result was already
            // computed in build without throwing ever reach this list.
            n.addProperty("result_count", r.m_8043_(access).m_41613_());
            n.addProperty("result_nbt", r.m_8043_(access).m_41739_(new CompoundTag()).toString());
            String state;
            // Suppression is checked before retention, so a recipe present in both maps reports as
            // disabled.
            if (data.suppressedRecipes().containsKey(r.m_6423_())) {
                state = "disabled: replaced by the forge recipe";
            } else if (data.retainedRecipes().containsKey(r.m_6423_())) {
                state = "kept: " + data.retainedRecipes().get(r.m_6423_());
            } else {
                state = "untouched";
            }
            n.addProperty("state", state);
            natives.add(n);
        }
        out.add("native", natives);

        // "none" means there are no forge recipes. "automatic" requires every forge recipe to be
        // auto, and a single non-auto recipe makes it "explicit".
        out.addProperty("origin", recipes.isEmpty() ? "none"
                : recipes.stream().allMatch(SmithingRecipe::isAuto) ? "automatic" : "explicit");

        // The TreeSet drops duplicate selectors and sorts them, and null selectors are skipped.
        TreeSet<String> selectors = new TreeSet<>();
        data.decisionsFor(item).forEach(d -> {
            if (d.selector() != null) selectors.add(d.selector());
        });
        JsonArray selectorArray = new JsonArray();
        selectors.forEach(selectorArray::add);
        out.add("selectors", selectorArray);
        out.addProperty("quality", QualityEligibility.canCarryQuality(stack));
        Optional<RecyclingValue> value = MaterialResolver.recyclingValue(stack);
        // Written as the units followed by the family, or "none" when no recycling value resolves.
        out.addProperty("recycling", value.map(v -> v.units() + " " + v.family()).orElse("none"));

        // The coverage disposition and the reason for it.
        String[] disposition = disposition(stack, recipes, sources, data);
        // Index 0 holds the disposition id and index 1 holds the reason.
        out.addProperty("disposition", disposition[0]);
        out.addProperty("reason", disposition[1]);
        return out;
    }

    /**
     * Decides the coverage disposition of an item and the reason for it.
     */
    private static String[] disposition(ItemStack stack, List<SmithingRecipe> recipes,
                                        List<Recipe<?>> sources, SmithingData data) {
        // Rules run in a fixed order and the first match returns. An externally owned namespace is
        // therefore reported as EXTERNAL_WORKFLOW even when its integration is switched off.
        Item item = stack.m_41720_();
        String namespace = BuiltInRegistries.f_257033_.m_7981_(item).m_135827_();

        if (ExternalWorkflow.owns(namespace)) {
            return pair(CoverageDisposition.EXTERNAL_WORKFLOW, ExternalWorkflow.reason());
        }
        if (!Integrations.enabled(namespace)) {
            return pair(CoverageDisposition.INTEGRATION_DISABLED,
                    "integration switched off in the server config; the mod is left as it ships");
        }
        // Any forge recipe settles the case. It is FORGE_AUTO only when all of them are auto, and
        // the reason joins their ids, for example "mod:a, mod:b".
        if (!recipes.isEmpty()) {
            boolean auto = recipes.stream().allMatch(SmithingRecipe::isAuto);
            return pair(auto ? CoverageDisposition.FORGE_AUTO : CoverageDisposition.FORGE_DEFAULT,
                    recipes.stream().map(r -> r.m_6423_().toString()).reduce((a, b) -> a + ", " + b).orElse(""));
        }
        // An item excluded by a "recipes." config selector is reported as excluded,
        // not as missing support.
        String excludedBy = data.decisionsFor(item).stream()
                .map(RecipeDecisions.Decision::selector)
                .filter(selector -> selector != null && selector.startsWith("recipes."))
                .findFirst().orElse(null);
        // Only the first decision whose selector starts with "recipes." is named in the reason.
        if (excludedBy != null) {
            return pair(CoverageDisposition.EXCLUDED_BY_CONFIG,
                    "excluded from forging by the server config (" + excludedBy + ")");
        }

        // Only the first inactive reason is classified, by substring tests in this order. A
        // message that contains both "unknown material family" and "integration is disabled" maps
        // to MATERIAL_UNAVAILABLE. Unmatched text becomes MISSING_SUPPORT.
        List<String> inactive = data.report().inactiveFor(item);
        if (!inactive.isEmpty()) {
            String why = inactive.get(0);
            if (why.contains("unknown material family")) {
                return pair(CoverageDisposition.MATERIAL_UNAVAILABLE, why);
            }
            if (why.contains("integration is disabled")) {
                return pair(CoverageDisposition.INTEGRATION_DISABLED, why);
            }
            if (why.contains("native recipes it follows")) {
                return pair(CoverageDisposition.DISABLED_BY_UPSTREAM, why);
            }
            return pair(CoverageDisposition.MISSING_SUPPORT, why);
        }

        // Only an item with no forge recipe consults this table.
        Optional<CoveragePolicies.Policy> policy = CoveragePolicies.policy(item);
        // The policy table is reached only after forge recipes, config exclusion and inactive
        // reports have all failed to decide.
        if (policy.isPresent()) {
            return pair(policy.get().disposition(), policy.get().reason());
        }
        // The non-empty test matters because allMatch is true on an empty stream. The reason lists
        // each recipe as "id: why", joined with "; ".
        if (!sources.isEmpty() && sources.stream().allMatch(r -> data.retainedRecipes().containsKey(r.m_6423_()))) {
            return pair(CoverageDisposition.NATIVE_TRANSFORMATION,
                    sources.stream().map(r -> r.m_6423_() + ": " + data.retainedRecipes().get(r.m_6423_()))
                            .collect(Collectors.joining("; ")));
        }
        // A curated integration with nothing else to say skips the generic fallback below and
        // reports missing support.
        if (Integrations.forNamespace(namespace).map(Integrations.Integration::curated).orElse(false)) {
            return pair(CoverageDisposition.MISSING_SUPPORT,
                    "no forge recipe and no reviewed decision for this version of the mod");
        }

        // Generic fallback for mods with no curated coverage entry.
        boolean kept = sources.stream().anyMatch(r -> data.retainedRecipes().containsKey(r.m_6423_()));
        // untouched means at least one native recipe is neither retained nor suppressed.
        boolean untouched = sources.stream().anyMatch(r -> !data.retainedRecipes().containsKey(r.m_6423_())
                && !data.suppressedRecipes().containsKey(r.m_6423_()));
        // With no native recipe, an item that can carry quality counts as protected loot, and
        // anything else counts as non-equipment.
        if (sources.isEmpty()) {
            return QualityEligibility.canCarryQuality(stack)
                    ? pair(CoverageDisposition.PROTECTED_LOOT, "loot or unique: graded when found, never forged")
                    : pair(CoverageDisposition.NON_EQUIPMENT, "no recipe: obtained by other means");
        }
        // Any retained recipe wins here. The reason comes from the first retained recipe in id
        // order. Example: sources [a retained, b suppressed] gives NATIVE_TRANSFORMATION with a's
        // reason.
        if (kept) {
            return pair(CoverageDisposition.NATIVE_TRANSFORMATION,
                    "made by the mod's own recipe, kept: " + sources.stream()
                            .filter(r -> data.retainedRecipes().containsKey(r.m_6423_())).findFirst()
                            .map(r -> data.retainedRecipes().get(r.m_6423_())).orElse(""));
        }
        // Reached when no recipe is retained but at least one was left untouched.
        if (untouched) {
            return pair(CoverageDisposition.NATIVE_NONMETAL_RECIPE, "crafted as the mod ships it");
        }
        // Reached only when every native recipe was suppressed.
        return pair(CoverageDisposition.MISSING_SUPPORT, "its native recipes are disabled but nothing forges it");
    }

    private static String[] pair(CoverageDisposition disposition, String reason) {
        // Packs the disposition id and reason into a two-element array.
        return new String[]{disposition.id(), reason};
    }

    private static String kind(ItemStack stack) {
        // Epic Knights roles take precedence over the generic classification.
        EpicEquipment.Role role = EpicEquipment.role(stack);
        // Epic Knights roles are checked first. Then non-equipment returns "item", followed by
        // armor slot, shield and mining tool in that order, so an item matching several reports
        // the earliest one.
        if (role == EpicEquipment.Role.HORSE_ARMOR) return "horse_armor";
        if (role == EpicEquipment.Role.DECORATION) return "decoration";
        if (role == EpicEquipment.Role.RANGED) return "ranged";
        if (!isEquipment(stack)) return "item";
        if (EquipmentClassifier.armorSlot(stack) != null) return "armor";
        if (EquipmentClassifier.isShield(stack)) return "shield";
        if (QualityHooks.isMiningTool(stack)) return "tool";
        return "weapon";
    }

    static String describe(AuxiliaryIngredient aux) {
        // Example: a count of 2 with a tag ingredient and equipment consumption gives "2x #tag
        // (reworked)".
        return aux.count() + "x " + describe(aux.ingredient().m_43942_())
                + (aux.consumesEquipment() ? " (reworked)" : "");
    }

    private static String describe(JsonElement json) {
        // Array alternatives are described one by one, deduplicated, sorted and joined with " | ".
        // Example: [{"item":"b"},{"tag":"a"}] gives "#a | b".
        if (json.isJsonArray()) {
            TreeSet<String> parts = new TreeSet<>();
            json.getAsJsonArray().forEach(e -> parts.add(describe(e)));
            return String.join(" | ", parts);
        }
        if (json.isJsonObject()) {
            JsonObject o = json.getAsJsonObject();
            // tag takes precedence over item. Any other JSON shape falls through to its raw
            // string.
            if (o.has("tag")) return "#" + o.get("tag").getAsString();
            if (o.has("item")) return o.get("item").getAsString();
        }
        return json.toString();
    }

    /** Writes the catalog into the given directory and returns the file's path. */
    public static Path write(Path directory, String namespace, RegistryAccess access) throws IOException {
        // Creating directories is harmless when they already exist. The file name depends only on
        // namespace, so writing the same namespace again replaces the earlier file.
        Files.createDirectories(directory);
        Path file = directory.resolve("immersive_smithing_catalog_" + namespace + ".json");
        // Ends the file with a newline, which toJson does not add.
        Files.writeString(file, GSON.toJson(build(namespace, access)) + "\n", StandardCharsets.UTF_8);
        return file;
    }

    public static String toJson(JsonObject catalog) {
        // Uses the same pretty, non-escaping Gson as write.
        return GSON.toJson(catalog);
    }

    /**
     * Private constructor, since every member is static.
     */
    private WeaponCatalog() {
    }
}
