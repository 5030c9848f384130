/*
 * Turns native recipes whose result matches an Epic-source template into this mod's smithing
 * recipes that charge metal of the template's family. resolve passes other templates through and
 * claims the native ids they replace. It indexes native non-smithing recipes by result item, then
 * for each Epic template tries every unclaimed source. Sources it cannot convert go through keep,
 * and plain crafting recipes are split by crafting using the component graph. Each attempt leaves
 * a Plan keyed by generated recipe id, and priceRecovery, run last, folds those plans into
 * recoverable unit totals.
 */
package com.selradex.immersivesmithing.compat.epicknights;

import com.selradex.immersivesmithing.compat.Integrations;
import com.selradex.immersivesmithing.material.MaterialRegistry;
import com.selradex.immersivesmithing.minigame.EquipmentClassifier;
import com.selradex.immersivesmithing.recipe.AutoRecipeDetector;
import com.selradex.immersivesmithing.recipe.AuxiliaryIngredient;
import com.selradex.immersivesmithing.recipe.CompatibilityReport;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.recipe.SourceRecipePolicies;
import com.selradex.immersivesmithing.recipe.SourceRecipes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraftforge.common.extensions.IForgeItemStack;

/** Resolves Epic Knights equipment recipes into family-preserving smithing recipes. */
public final class EpicRecipeResolver {
    /**
     * Built from the constructor's source list; values ingredients by family, metal fraction and
     * auxiliary parts, and its reasons() are reported at the end of resolve.
     */
    private final ComponentGraph components;
    private final RegistryAccess access;
    private final MaterialRegistry materials;
    private final CompatibilityReport report;
    /**
     * added is the metal this recipe itself contributes; base is the ingredient consumed as
     * equipment, or null, whose known total priceRecovery adds on top.
     */
    private record Plan(SmithingRecipe recipe, ComponentGraph.Fraction added,
        Ingredient base) {}
    /**
     * Keyed by generated recipe id, so crafting and keep never store two plans for one
     * template/source pair; insertion order fixes the order of fixed-point passes and notes.
     */
    private final Map<ResourceLocation,Plan> plans = new LinkedHashMap<>();

    public EpicRecipeResolver(List<Recipe<?>> sources, RegistryAccess access,
                              MaterialRegistry materials, CompatibilityReport report) {
        this.components = new ComponentGraph(sources, access, materials);
        this.access = access;
        this.materials = materials;
        this.report = report;
    }

    /**
     * Returns the passed-through templates plus one recipe per converted source; Epic templates
     * themselves are never returned.
     */
    public List<SmithingRecipe> resolve(List<SmithingRecipe> templates, List<Recipe<?>> sources) {
        List<SmithingRecipe> out = new ArrayList<>();
        Map<Item, List<Recipe<?>>> byResult = new HashMap<>();
        Set<ResourceLocation> claimed = new HashSet<>();
        Map<Item,SmithingRecipe> smithable = new HashMap<>();
        for (SmithingRecipe template : templates) {
            // Claiming these ids stops the Epic loop below from converting a native recipe that
            // another template already replaces.
            if (!template.resolvesEpicSource()) { claimed.addAll(template.replaces()); out.add(template); }
            // The first template seen for a result item wins and is what the upgrade context sees.
            smithable.putIfAbsent(template.resultItem(), template);
        }
        for (Recipe<?> source : sources) {
            // Only native recipes are indexed; this mod's own smithing recipes are skipped.
            if (source instanceof SmithingRecipe) continue;
            // A source whose result throws is dropped from the index instead of stopping it; empty
            // results are not indexed.
            try { ItemStack result = source.m_8043_(access);
                if (!result.m_41619_()) byResult.computeIfAbsent(result.m_41720_(), key -> new ArrayList<>()).add(source);
            } catch (RuntimeException ignored) {}
        }
        // Sorting each list by id string makes conversion order, generated output and reports
        // independent of load order.
        byResult.values().forEach(list -> list.sort(Comparator.comparing(r -> r.m_6423_().toString())));
        AutoRecipeDetector.UpgradeContext upgrades = new AutoRecipeDetector.UpgradeContext(sources, access, materials, smithable);

        for (SmithingRecipe template : templates) {
            if (!template.resolvesEpicSource()) continue;
            if (materials.family(template.family()).isEmpty()) {
                report.invalidRecipe(template, "unknown material family " + template.family(), null);
                continue;
            }
            var compatDisabled = Integrations.compatRecipeDisabled(template.m_6423_());
            if (compatDisabled != null) {
                report.invalidRecipe(template, compatDisabled,
                    Integrations.configKey(
                        Integrations.compatModOf(template.m_6423_())));
                continue;
            }
            List<Recipe<?>> nativeRecipes = byResult.getOrDefault(template.resultItem(), List.of());
            // Only reported; the loop below then does nothing for this template.
            if (nativeRecipes.isEmpty()) report.invalidRecipe(template, "none of the native recipes it follows is loaded", null);
            for (Recipe<?> source : nativeRecipes) {
                // A source converted for an earlier template with the same result item is claimed
                // and is not converted a second time.
                if (claimed.contains(source.m_6423_())) continue;
                if (SourceRecipePolicies.preserves(source.m_6423_())) {
                    keep(source, template, SourceRecipePolicies.reason(source.m_6423_()));
                    continue;
                }
                try {
                    ItemStack result = source.m_8043_(access);
                    // Only outputs of exactly one non-stackable item are converted; a recipe
                    // yielding two, or a stackable item, is kept native.
                    if (result.m_41613_() != 1 || result.m_41741_() != 1) {
                        keep(source, template, "equipment source has unsupported output count");
                        continue;
                    }
                    SmithingRecipe resolved;
                    if (source instanceof SmithingTransformRecipe stt) {
                        // Only the plain netherite upgrade is converted; other template transformations stay native.
                        if (SourceRecipes.kind(source)
                                != SourceRecipes.Kind.SMITHING_UPGRADE
                                || !template.family().equals(new ResourceLocation("minecraft", "netherite"))
                                || !stt.m_266253_(new ItemStack(Items.f_42418_))
                                || !stt.m_266166_(new ItemStack(Items.f_265918_)))
                        { keep(source, template, "native template transformation; base, addition and template retained"); continue; }
                        // An empty result skips the source without calling keep here, so no plan
                        // comes from this path.
                        SmithingRecipe converted = AutoRecipeDetector.upgradeRecipe(stt, result, upgrades, report)
                            .orElse(null);
                        if (converted == null) continue;
                        // Units and auxiliary inputs come from the converted upgrade, while id,
                        // pattern and profile come from the template through recipe.
                        resolved = recipe(template, source, converted.metalUnits(),
                            converted.auxiliary(), result);
                        // The plan's base is the first auxiliary input flagged as consuming
                        // equipment, or null, so the upgraded item's total builds on its base
                        // item's total.
                        plans.put(resolved.m_6423_(), new Plan(resolved,
                            ComponentGraph.Fraction.of(converted.metalUnits()),
                            converted.auxiliary().stream().filter(AuxiliaryIngredient::consumesEquipment)
                                .map(AuxiliaryIngredient::ingredient).findFirst().orElse(null)));
                    } else {
                        // Only plain crafting recipes are decomposed; custom serializers keep their own semantics.
                        if (SourceRecipes.kind(source)
                                != SourceRecipes.Kind.PLAIN_CRAFTING)
                        { keep(source, template, "native custom serializer: " + SourceRecipes.describe(source)); continue; }
                        // Null means crafting has already kept the source itself.
                        resolved = crafting(template, source, result);
                    }
                    // Only a successful conversion claims the source.
                    if (resolved != null) { out.add(resolved); claimed.add(source.m_6423_()); }
                } catch (RuntimeException e) { keep(source, template, "source analysis refused: " + e.getMessage()); }
            }
        }
        // Runs after the loop so plans from both conversions and keep exist.
        priceRecovery(out);
        // Sorted by item registry id so report notes come out in a stable order.
        components.reasons().entrySet().stream()
            .sorted(Comparator.comparing(e -> BuiltInRegistries.f_257033_.m_7981_(e.getKey()).toString()))
            .forEach(e -> report.note("Component " + BuiltInRegistries.f_257033_.m_7981_(e.getKey())
                + ": " + e.getValue() + "; kept as an actual input"));
        return out;
    }

    /**
     * Splits a plain crafting recipe into added family metal, at most one consumed base and
     * whole-count auxiliary inputs; returns null after keeping the source whenever the split is
     * unsound.
     */
    private SmithingRecipe crafting(SmithingRecipe t, Recipe<?> source, ItemStack result) {
        ComponentGraph.Fraction added = ComponentGraph.Fraction.ZERO;
        Ingredient base = null;
        // A sorted map, so the auxiliary list order is deterministic.
        Map<String,ComponentGraph.Part> parts = new TreeMap<>();
        for (Ingredient input : source.m_7527_()) {
            if (input.m_43947_()) continue;
            ItemStack[] stacks = input.m_43908_();
            // Any native remainder, catalyst or malformed empty slot makes recursive recovery unsound.
            if (stacks.length == 0 || Arrays.stream(stacks).anyMatch(IForgeItemStack::hasCraftingRemainingItem)) {
                keep(source, t, "empty ingredient or native remainder/catalyst; native construction retained");
                return null;
            }
            // An ingredient counts as the base only if every stack it matches is base equipment;
            // mixed ingredients are valued as components instead.
            if (Arrays.stream(stacks).allMatch(s -> isBase(s, result))) {
                if (base != null) { keep(source, t, "assembly consumes several equipment bases; native assembly retained"); return null; }
                base = input;
                continue;
            }
            ComponentGraph.Value value = components.ingredient(input).orElse(null);
            // Only components of the template's family add metal, and their own auxiliary parts
            // are merged in; any other input counts once as itself.
            if (value != null && value.family().equals(t.family())) {
                added = added.add(value.metal());
                value.auxiliary().values().forEach(part -> ComponentGraph.add(parts, part.ingredient(), part.count()));
            } else ComponentGraph.add(parts, input, ComponentGraph.Fraction.of(1L));
        }
        // With no positive added metal a zero-added plan is still stored so totals through the
        // base can be proven; keep then finds this id already planned and leaves the plan alone.
        if (added.ceil() <= 0) {
            SmithingRecipe accounting = recipe(t, source, 1, List.of(), result);
            plans.put(accounting.m_6423_(), new Plan(accounting, ComponentGraph.Fraction.ZERO, base));
            keep(source, t, "no unambiguous added primary metal; native transform/assembly and every input retained");
            return null;
        }
        List<AuxiliaryIngredient> auxiliary = new ArrayList<>();
        // The base goes first, count one, flagged as consuming equipment.
        if (base != null) auxiliary.add(new AuxiliaryIngredient(base, 1, true));
        for (ComponentGraph.Part part : parts.values()) {
            // Part counts must be whole and at most 4096; for example a count of 3/2 keeps the
            // native recipe.
            if (!part.count().integral() || part.count().floor() > 4096) {
                keep(source, t, "fractional or excessive auxiliary cost; native component batch retained");
                return null;
            }
            auxiliary.add(new AuxiliaryIngredient(part.ingredient(), part.count().floor(), false));
        }
        // The charge rounds added metal up, so 5/2 added units charge 3 while the plan keeps the
        // exact 5/2.
        SmithingRecipe recipe = recipe(t, source, added.ceil(), auxiliary, result);
        plans.put(recipe.m_6423_(), new Plan(recipe, added, base));
        report.note("Epic source " + source.m_6423_() + ": "
            + (base == null ? "FORGE_BASE" : "FORGE_UPGRADE") + ", added " + added + " " + t.family()
            + ", charge " + added.ceil() + (base == null ? "" : ", consumed base " + base.m_43942_()));
        return recipe;
    }

    /** An input is a base when it is single-stack equipment of the same kind as the result. */
    private static boolean isBase(ItemStack input, ItemStack result) {
        if (input.m_41741_() != 1) return false;
        EquipmentSlot slot = EquipmentClassifier.armorSlot(input);
        if (slot != null) return slot == EquipmentClassifier.armorSlot(result);
        if (EquipmentClassifier.isShield(input)) return EquipmentClassifier.isShield(result);
        if (EpicEquipment.role(input) == EpicEquipment.Role.RANGED) return EpicEquipment.role(result) == EpicEquipment.Role.RANGED;
        if (EpicEquipment.role(input) == EpicEquipment.Role.HORSE_ARMOR) return EpicEquipment.role(result) == EpicEquipment.Role.HORSE_ARMOR;
        return EquipmentClassifier.hasOwnAttackDamage(input) && EquipmentClassifier.hasOwnAttackDamage(result);
    }

    private SmithingRecipe recipe(SmithingRecipe t, Recipe<?> source, int units,
                                   List<AuxiliaryIngredient> auxiliary, ItemStack result) {
        // The id depends only on template and source: template a:b and source c:d give
        // a:b/from/c/d, which is what lets crafting and keep detect an existing plan.
        ResourceLocation id = new ResourceLocation(t.m_6423_().m_135827_(),
            t.m_6423_().m_135815_() + "/from/" + source.m_6423_().m_135827_() + "/" + source.m_6423_().m_135815_());
        return new SmithingRecipe(id, t.family(), units, auxiliary, result.m_41777_(),
            t.forgePattern(), t.explicitAnvilPattern(), false, source.m_6423_())
            .sources(List.of(source.m_6423_()), List.of()).keepBaseData(true).policyTemplate(t.m_6423_())
            .processProfile(t.processProfile());
    }
    /**
     * Reports the source as retained and, unless a plan with this id exists, stores an accounting
     * plan charging one unit, estimating added metal and a single base for count-one plain
     * crafting or smithing upgrades.
     */
    private void keep(Recipe<?> source, SmithingRecipe template, String reason) {
        report.retained(source.m_6423_(), template.resultItem(), reason);
        SmithingRecipe accounting = recipe(template, source, 1, List.of(), template.result());
        if (plans.containsKey(accounting.m_6423_())) return;
        ComponentGraph.Fraction added = ComponentGraph.Fraction.ZERO;
        Ingredient base = null;
        try {
            ItemStack result = source.m_8043_(access);
            if ((SourceRecipes.kind(source)
                    == SourceRecipes.Kind.PLAIN_CRAFTING
                || SourceRecipes.kind(source)
                    == SourceRecipes.Kind.SMITHING_UPGRADE)
                && result.m_41613_() == 1) {
                boolean multiple = false;
                for (Ingredient input : source.m_7527_()) {
                    if (input.m_43947_()) continue;
                    // Any remainder zeroes the estimate and stops scanning.
                    if (Arrays.stream(input.m_43908_()).anyMatch(IForgeItemStack::hasCraftingRemainingItem)) {
                        added = ComponentGraph.Fraction.ZERO; base = null; break;
                    }
                    if (input.m_43908_().length > 0 && Arrays.stream(input.m_43908_()).allMatch(s -> isBase(s, result))) {
                        // Several bases leave base null at the end while the added metal is kept.
                        multiple |= base != null;
                        base = input;
                    } else {
                        ComponentGraph.Value value = components.ingredient(input).orElse(null);
                        if (value != null && value.family().equals(template.family())) added = added.add(value.metal());
                    }
                }
                if (multiple) base = null;
            }
        } catch (RuntimeException ignored) { added = ComponentGraph.Fraction.ZERO; base = null; }
        plans.put(accounting.m_6423_(), new Plan(accounting, added, base));
    }

    /** Fixed point over plan totals; unknown bases count as zero. */
    private void priceRecovery(List<SmithingRecipe> recipes) {
        Map<String,ComponentGraph.Fraction> known = new HashMap<>();
        Set<String> pending = new HashSet<>();
        plans.values().forEach(p -> pending.add(key(p.recipe().resultItem(), p.recipe().family())));
        for (SmithingRecipe recipe : recipes) {
            String key = key(recipe.resultItem(), recipe.family());
            if (plans.containsKey(recipe.m_6423_())) pending.add(key);
            else if (recipe.auxiliary().stream().noneMatch(AuxiliaryIngredient::consumesEquipment))
                known.merge(key, ComponentGraph.Fraction.of(recipe.metalUnits()), EpicRecipeResolver::minimum);
        }
        // Capped at pending.size() + 1 passes so the loop ends even when plans feed each other.
        for (int pass = 0; pass <= pending.size(); pass++) {
            boolean changed = false;
            for (Plan plan : plans.values()) {
                ComponentGraph.Fraction total = total(plan, known, pending);
                if (total == null) continue;
                String key = key(plan.recipe().resultItem(), plan.recipe().family());
                ComponentGraph.Fraction old = known.get(key);
                // Only a strictly lower total counts as a change, so equal totals cannot keep the
                // loop running.
                if (old == null || total.compareTo(old) < 0) { known.put(key, total); changed = true; }
            }
            if (!changed) break;
        }
        for (Plan plan : plans.values()) {
            ComponentGraph.Fraction total = known.get(key(plan.recipe().resultItem(), plan.recipe().family()));
            // Recoverable units come from the computed total; added content from this plan's own charge.
            plan.recipe().recoverableUnits(total == null ? 0 : total.floor())
                .addedContentUnits(plan.added().floor());
            if (total == null) report.note("No acyclic material proof for " + plan.recipe().m_6423_()
                + "; no inferred recycling");
        }
    }

    private ComponentGraph.Fraction total(Plan plan, Map<String,ComponentGraph.Fraction> known,
                                          Set<String> pending) {
        // Without a base the plan's own metal is its total. With one, each matching stack is
        // looked up: an unknown but pending key returns null to wait, an unknown key otherwise
        // counts as zero, and the least alternative is used; a base with no stacks yields null.
        if (plan.base() == null) return plan.added();
        ComponentGraph.Fraction base = null;
        for (ItemStack stack : plan.base().m_43908_()) {
            String key = key(stack.m_41720_(), plan.recipe().family());
            ComponentGraph.Fraction value = known.get(key);
            if (value == null && pending.contains(key)) return null;
            if (value == null) value = ComponentGraph.Fraction.ZERO;
            base = base == null ? value : minimum(base, value);
        }
        return base == null ? null : plan.added().add(base);
    }

    private static String key(Item item, ResourceLocation family) {
        // Items are priced per family, so the same item under two families keeps two totals.
        return BuiltInRegistries.f_257033_.m_7981_(item) + "@" + family;
    }
    private static ComponentGraph.Fraction minimum(ComponentGraph.Fraction a, ComponentGraph.Fraction b) {
        // Ties return a.
        return a.compareTo(b) <= 0 ? a : b;
    }
}
