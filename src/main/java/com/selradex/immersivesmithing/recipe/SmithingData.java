/*
 * Builds and caches the server's forge recipe state in a single static instance. current()
 * rebuilds through build whenever the data is missing, marked dirty, or tied to a different recipe
 * manager. build reads the native recipes and gathers smithing recipes from the manager and the
 * API providers. It then filters them, resolves templates that follow native recipes, adds
 * automatically detected recipes, and swaps the manager's contents, recording each step in a
 * CompatibilityReport. The lookup maps are filled once in the constructor, and markDirty may be
 * called without the lock that current holds.
 */
package com.selradex.immersivesmithing.recipe;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.api.ISmithingRecipeProvider;
import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.compat.Integrations;
import com.selradex.immersivesmithing.compat.epicknights.ComponentGraph;
import com.selradex.immersivesmithing.compat.epicknights.EpicRecipeResolver;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.material.MaterialRegistry;
import com.selradex.immersivesmithing.work.presentation.SmithingKnowledge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The forge recipes in force and how they came to be, rebuilt on first use after a reload or a
 * {@link #markDirty}. A rebuild reads the server's recipes, resolves the smithing recipes (data
 * pack, API and Epic Knights templates), detects automatic ones, honours the source policies, and
 * puts the result into the server's recipe manager: forge recipes in, replaced native recipes
 * out, so clients get the same list.
 */
public final class SmithingData {
    private static final String EPIC_KNIGHTS_MOD = "magistuarmory";

    @Nullable
    private static SmithingData current;
    /**
     * Volatile because markDirty writes it without the lock that current holds.
     */
    private static volatile boolean dirty = true;

    /** The manager this was built from and installed into; null when built with no server. */
    @Nullable
    private final RecipeManager manager;
    private final List<Recipe<?>> sources;
    private final MaterialRegistry materials;
    private final List<SmithingRecipe> recipes;
    /**
     * Keyed by recipe id. build only passes recipes taken from a map keyed by id, so no entry is
     * overwritten here.
     */
    private final Map<ResourceLocation, SmithingRecipe> byId = new HashMap<>();
    /**
     * Maps each output item to every recipe making it, in the order build accepted them.
     */
    private final Map<Item, List<SmithingRecipe>> byItem = new HashMap<>();
    private final Map<ResourceLocation, Item> suppressed;
    /** Native recipes taken out of the manager (suppressed ones and smithing templates). */
    private final List<Recipe<?>> removed;
    private final CompatibilityReport report;

    private SmithingData(@Nullable RecipeManager manager, List<Recipe<?>> sources, MaterialRegistry materials,
                         List<SmithingRecipe> recipes, Map<ResourceLocation, Item> suppressed,
                         List<Recipe<?>> removed, CompatibilityReport report) {
        this.manager = manager;
        this.sources = sources;
        this.materials = materials;
        this.recipes = recipes;
        this.suppressed = suppressed;
        this.removed = removed;
        this.report = report;
        for (SmithingRecipe recipe : recipes) {
            byId.put(recipe.m_6423_(), recipe);
            byItem.computeIfAbsent(recipe.resultItem(), k -> new ArrayList<>()).add(recipe);
        }
    }

    /** The data for the running server, rebuilt first when it is stale. */
    public static synchronized SmithingData current() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        RecipeManager manager = server == null ? null : server.m_129894_();
        SmithingData data = current;
        // A reload brings a new manager, so one marked dirty before the swap is still rebuilt.
        if (data == null || dirty || data.manager != manager) {
            // The previous data is passed so that natives can undo this class's own changes when
            // the same manager is reused.
            data = build(server, manager, data);
            current = data;
            dirty = false;
            // Runs only after a rebuild, once current and dirty are updated. A call back into
            // current from there, on the same thread, returns the new data instead of building
            // again.
            SmithingKnowledge.rebuilt(server);
        }
        return data;
    }

    /** Called by the reload listeners: the next {@link #current} rebuilds. */
    public static void markDirty() {
        dirty = true;
    }

    public List<SmithingRecipe> recipes() {
        return recipes;
    }

    @Nullable
    public SmithingRecipe recipe(ResourceLocation id) {
        return byId.get(id);
    }

    public List<SmithingRecipe> recipesProducing(Item item) {
        return byItem.getOrDefault(item, List.of());
    }

    public MaterialRegistry materials() {
        return materials;
    }

    /** The server's recipes as the packs and mods made them, before this mod's changes. */
    public Collection<Recipe<?>> sourceRecipes() {
        return sources;
    }

    /** Native recipe id -> output, for every native recipe a forge recipe replaced. */
    public Map<ResourceLocation, Item> suppressedRecipes() {
        return suppressed;
    }

    /** Native recipe id -> why it was kept. */
    public Map<ResourceLocation, String> retainedRecipes() {
        // Wrapped read-only because the report keeps its own map mutable.
        return Collections.unmodifiableMap(report.retainedRecipes());
    }

    public List<RecipeDecisions.Decision> decisionsFor(Item item) {
        return report.decisions().decisionsFor(item);
    }

    public CompatibilityReport report() {
        return report;
    }

    private static SmithingData build(@Nullable MinecraftServer server, @Nullable RecipeManager manager,
                                      @Nullable SmithingData previous) {
        // A fresh report for each build, so nothing from the previous rebuild carries over.
        CompatibilityReport report = new CompatibilityReport();
        ConfigSelectors selectors = ConfigSelectors.fromConfig(report);
        List<Recipe<?>> natives = natives(manager, previous);
        report.decisions().sources(natives);
        MaterialRegistry materials = MaterialRegistry.build(report);
        // With no server or manager, only the config and material state is built: there are no
        // recipes and nothing is installed. The null manager makes the next current() on a running
        // server rebuild.
        if (server == null || manager == null) {
            return new SmithingData(null, List.of(), materials, List.of(), Map.of(), List.of(), report);
        }
        RegistryAccess access = server.m_206579_();
        if (ModList.get().isLoaded(EPIC_KNIGHTS_MOD)) {
            // Whole-unit Epic Knights components (plates, rings) count as metal from here on.
            materials = materials.withDerived(new ComponentGraph(natives, access, materials).integralSources());
        }

        // Smithing recipes already in the manager come first, then the API providers' recipes in
        // provider order; that order decides which recipe wins a shared id or output later.
        List<SmithingRecipe> templates = new ArrayList<>();
        for (Recipe<?> recipe : natives) {
            if (recipe instanceof SmithingRecipe smithing) templates.add(smithing);
        }
        for (ISmithingRecipeProvider provider : ImmersiveSmithingAPI.recipeProviders()) {
            // A failing provider is logged and noted in the report, and its recipes are skipped
            // while the other providers still run. Only RuntimeException is caught.
            try {
                templates.addAll(provider.recipes(materials, access));
            } catch (RuntimeException e) {
                report.note("Recipe provider " + provider.getClass().getName() + " failed: " + e.getMessage());
                ImmersiveSmithing.LOGGER.error("Smithing recipe provider {} failed", provider.getClass().getName(), e);
            }
        }
        List<SmithingRecipe> valid = new ArrayList<>();
        // An identity set holding every template, passed or not. The acceptance loop therefore
        // never checks a template twice, while a generated recipe that merely equals one is still
        // checked.
        Set<SmithingRecipe> checked = Collections.newSetFromMap(new IdentityHashMap<>());
        checked.addAll(templates);
        for (SmithingRecipe template : templates) {
            // Epic templates get their family and integration checks from the resolver.
            if (active(template, selectors, materials, !template.resolvesEpicSource(), report)) valid.add(template);
        }
        // The resolver runs only when some surviving template follows native recipes. Its output
        // then replaces the valid list entirely; otherwise the valid list is used as it is.
        List<SmithingRecipe> resolved = valid.stream().anyMatch(SmithingRecipe::resolvesEpicSource)
                ? new EpicRecipeResolver(natives, access, materials, report).resolve(valid, natives) : valid;

        // claimed gathers every native id that a resolved recipe replaces, and smithable keeps the
        // first resolved recipe per output. Both are handed to AutoRecipeDetector.
        Set<ResourceLocation> claimed = new HashSet<>();
        Map<Item, SmithingRecipe> smithable = new HashMap<>();
        for (SmithingRecipe recipe : resolved) {
            claimed.addAll(recipe.replaces());
            smithable.putIfAbsent(recipe.resultItem(), recipe);
        }
        List<SmithingRecipe> candidates = new ArrayList<>(resolved);
        candidates.addAll(AutoRecipeDetector.detect(natives,
                new AutoRecipeDetector.UpgradeContext(natives, access, materials, smithable), selectors, claimed, report));

        // An id index of the natives. It is used for the id-clash check and to tell whether a
        // replaced source is a native non-smithing recipe.
        Map<ResourceLocation, Recipe<?>> nativeIds = new HashMap<>();
        natives.forEach(recipe -> nativeIds.put(recipe.m_6423_(), recipe));
        Map<ResourceLocation, SmithingRecipe> accepted = new LinkedHashMap<>();
        Map<ResourceLocation, Item> suppressed = new LinkedHashMap<>();
        for (SmithingRecipe recipe : candidates) {
            Recipe<?> same = nativeIds.get(recipe.m_6423_());
            // A candidate is dropped when an earlier candidate already took its id, or when a
            // native non-smithing recipe uses the same id. A native smithing recipe with that id
            // is the template itself or one removed below, so it does not count as a clash.
            if (accepted.containsKey(recipe.m_6423_())
                    || same != null && same != recipe && !(same instanceof SmithingRecipe)) {
                report.invalidRecipe(recipe, "another recipe has the same id", null);
                continue;
            }
            // Templates were checked above; generated recipes are checked here.
            if (!checked.contains(recipe) && !active(recipe, selectors, materials, true, report)) continue;
            accepted.put(recipe.m_6423_(), recipe);
            decide(report, recipe);
            for (ResourceLocation source : recipe.replaces()) {
                // A replaced source either stays by its policy, and is reported as retained while
                // staying installed, or is suppressed if it is a native non-smithing recipe. A
                // source matching no native, or matching a native smithing recipe, gets neither.
                // Each replacing recipe adds its own DISABLED decision, but the first one's output
                // is kept.
                if (SourceRecipePolicies.preserves(source)) {
                    report.retained(source, recipe.resultItem(), SourceRecipePolicies.reason(source));
                } else if (nativeIds.containsKey(source) && !(nativeIds.get(source) instanceof SmithingRecipe)) {
                    suppressed.putIfAbsent(source, recipe.resultItem());
                    report.decide(new RecipeDecisions.Decision(recipe.resultItem(), source,
                            RecipeDecisions.Origin.NATIVE, RecipeDecisions.Outcome.DISABLED, recipe.m_6423_(),
                            "replaced by the forge recipe", null));
                }
            }
        }

        // Into the manager: every native recipe but the replaced ones and the smithing templates,
        // and the forge recipes in force.
        List<Recipe<?>> installed = new ArrayList<>();
        List<Recipe<?>> removed = new ArrayList<>();
        // Native smithing recipes are always taken out, since the forge recipes built from them go
        // back in through accepted. removed is kept so that a later rebuild on the same manager
        // can restore them.
        for (Recipe<?> recipe : natives) {
            if (recipe instanceof SmithingRecipe || suppressed.containsKey(recipe.m_6423_())) removed.add(recipe);
            else installed.add(recipe);
        }
        installed.addAll(accepted.values());
        // The manager is handed the whole list at once. This is the only step of build that
        // changes the manager, so a failure earlier leaves it as it was.
        manager.m_44024_(installed);
        // natives is copied as the sources, so the next natives() call can tell real native
        // recipes apart from this build's own.
        return new SmithingData(manager, List.copyOf(natives), materials, List.copyOf(accepted.values()),
                Collections.unmodifiableMap(suppressed), List.copyOf(removed), report);
    }

    /**
     * The native recipes: a manager still holding what this data installed gives back what it held
     * before, plus anything added since; a fresh or reloaded manager is read as it is.
     */
    private static List<Recipe<?>> natives(@Nullable RecipeManager manager, @Nullable SmithingData previous) {
        if (manager == null) return List.of();
        List<Recipe<?>> now = new ArrayList<>(manager.m_44051_());
        // The saved state is used only if this is the same manager, every forge recipe installed
        // last time is still there as the same object, and none of the removed recipes has come
        // back. Otherwise the manager is read as it stands.
        if (previous == null || previous.manager != manager
                || !previous.recipes.stream().allMatch(r -> manager.m_44043_(r.m_6423_()).orElse(null) == r)
                || previous.removed.stream().anyMatch(r -> manager.m_44043_(r.m_6423_()).isPresent())) {
            return now;
        }
        // An identity set of the last build's forge recipes, to be filtered out of the manager's
        // current list.
        Set<Recipe<?>> ours = Collections.newSetFromMap(new IdentityHashMap<>());
        ours.addAll(previous.recipes);
        // A forge recipe that is also a native one (a data pack recipe) stays a native.
        previous.sources.forEach(ours::remove);
        List<Recipe<?>> out = new ArrayList<>();
        Set<ResourceLocation> ids = new HashSet<>();
        for (Recipe<?> recipe : now) {
            if (!ours.contains(recipe)) {
                out.add(recipe);
                ids.add(recipe.m_6423_());
            }
        }
        // Removed recipes go back at the end unless an id is already present, for example a recipe
        // with that id added to the manager after the last build.
        for (Recipe<?> recipe : previous.removed) {
            if (ids.add(recipe.m_6423_())) out.add(recipe);
        }
        return out;
    }

    /**
     * Whether a smithing recipe may take part: not disabled by the server config and, when asked,
     * of a known family with its integration on. A recipe that may not is reported inactive.
     */
    private static boolean active(SmithingRecipe recipe, ConfigSelectors selectors, MaterialRegistry materials,
                                  boolean checkFamily, CompatibilityReport report) {
        // Checks run in a fixed order and the first failure is the one reported: the recipe-id
        // blacklist, then the material-family blacklist, then, only with checkFamily, an unknown
        // family and a disabled integration.
        String selector = selectors.smithingBlacklisted(recipe.m_6423_());
        if (selector != null) {
            report.invalidRecipe(recipe, "disabled by the server config", selector);
            return false;
        }
        String family = recipe.family().toString();
        // Config entries are trimmed before comparing, so surrounding spaces still match the
        // family's full id string.
        if (ServerConfig.list(ServerConfig.MATERIAL_FAMILY_BLACKLIST).stream().anyMatch(f -> f.trim().equals(family))) {
            report.invalidRecipe(recipe, "material family " + family + " is disabled by the server config",
                    ConfigSelectors.selector(ConfigSelectors.MATERIAL_FAMILY_BLACKLIST, family));
            return false;
        }
        if (!checkFamily) return true;
        if (materials.family(recipe.family()).isEmpty()) {
            report.invalidRecipe(recipe, "unknown material family " + family, null);
            return false;
        }
        // A non-null string here is both the signal that the recipe is disabled and the reason
        // reported.
        String disabled = Integrations.compatRecipeDisabled(recipe.m_6423_());
        if (disabled != null) {
            report.invalidRecipe(recipe, disabled, Integrations.configKey(Integrations.compatModOf(recipe.m_6423_())));
            return false;
        }
        return true;
    }

    /** Records a recipe in force: generated from a native recipe, or active as written. */
    private static void decide(CompatibilityReport report, SmithingRecipe recipe) {
        // Automatic recipes are logged against their source native recipe. Explicit ones are
        // logged against their own id, with the policy template as the reason when there is one.
        if (recipe.isAuto()) {
            report.decide(new RecipeDecisions.Decision(recipe.resultItem(), recipe.sourceRecipe(),
                    RecipeDecisions.Origin.AUTOMATIC, RecipeDecisions.Outcome.GENERATED, recipe.m_6423_(),
                    "", null));
        } else {
            report.decide(new RecipeDecisions.Decision(recipe.resultItem(), recipe.m_6423_(),
                    RecipeDecisions.Origin.EXPLICIT, RecipeDecisions.Outcome.ACTIVE, recipe.m_6423_(),
                    recipe.policyTemplate() != null ? "from template " + recipe.policyTemplate() : "", null));
        }
    }
}
