/*
 * Builds automatic forge recipes from the loaded native recipes. detect sorts the sources by id
 * and runs each through a chain of filters: already claimed, not adaptable, no usable result, not
 * equipment, explicit recipe, config exclusion, disabled integration, tag, and retention policy.
 * Each equipment recipe it drops gets a skip or retention entry in the CompatibilityReport.
 * Survivors go to upgradeRecipe for smithing-table upgrades or to crafting for everything else,
 * and each returns a SmithingRecipe or a reason. Every generated recipe's id comes from autoId
 * applied to its source.
 */
package com.selradex.immersivesmithing.recipe;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.compat.Integrations;
import com.selradex.immersivesmithing.compat.epicknights.ExternalWorkflow;
import com.selradex.immersivesmithing.material.MaterialFamily;
import com.selradex.immersivesmithing.material.MaterialRegistry;
import com.selradex.immersivesmithing.minigame.EquipmentClassifier;
import com.selradex.immersivesmithing.registry.ModTags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraftforge.common.extensions.IForgeItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Turns native recipes for metal equipment into automatic forge recipes: plain (and base-carrying)
 * crafting recipes whose metal is one registered family, and smithing-table upgrades whose addition
 * is a registered metal.
 */
public final class AutoRecipeDetector {

    /**
     * What an upgrade conversion can see: the native recipes, the registries, the materials and the
     * forge recipe (if any) that makes each item, so an upgrade can follow its base's pattern.
     */
    public record UpgradeContext(List<Recipe<?>> sources, RegistryAccess access, MaterialRegistry materials,
                                 Map<Item, SmithingRecipe> smithable) {
    }

    /**
     * Detects forge recipes among {@code sources}, skipping those already {@code claimed} and
     * outputs with an explicit forge recipe. Every equipment recipe it passes over gets a decision
     * or a retained entry in the report; recipes for anything else are ignored.
     */
    static List<SmithingRecipe> detect(List<Recipe<?>> sources, UpgradeContext context, ConfigSelectors selectors,
                                       Set<ResourceLocation> claimed, CompatibilityReport report) {
        // Sorts a copy, so the caller's list keeps its order.
        List<Recipe<?>> sorted = new ArrayList<>(sources);
        // Id order keeps the report and the recipe list the same from one load to the next.
        sorted.sort(Comparator.comparing(r -> r.m_6423_().toString()));
        List<SmithingRecipe> out = new ArrayList<>();
        for (Recipe<?> source : sorted) {
            // Existing SmithingRecipe instances and sources claimed elsewhere are passed over
            // silently, with no report entry.
            if (source instanceof SmithingRecipe || claimed.contains(source.m_6423_())) continue;
            SourceRecipes.Kind kind = SourceRecipes.kind(source);
            if (!kind.isAdaptable()) continue;
            ItemStack result;
            try {
                // A recipe whose result throws with these registries is dropped without a report
                // entry, and detection carries on with the next source.
                result = source.m_8043_(context.access());
            } catch (RuntimeException e) {
                continue;
            }
            if (result.m_41619_() || !EquipmentClassifier.isCandidate(result)) continue;
            Item item = result.m_41720_();
            ResourceLocation id = source.m_6423_();
            // The order of these checks decides which reason is reported. A recipe that is both
            // config-excluded and made by an explicit forge recipe is reported as explicit.
            if (context.smithable().containsKey(item)) {
                skip(report, result, id, "an explicit forge recipe makes this item", null);
                continue;
            }
            String selector = excludedBy(id, item, selectors);
            if (selector != null) {
                selectors.withhold(item, selector);
                skip(report, result, id, "excluded from automatic detection by the server config", selector);
                continue;
            }
            String namespace = BuiltInRegistries.f_257033_.m_7981_(item).m_135827_();
            // Checks the result item's namespace, not the recipe's. When ExternalWorkflow owns the
            // namespace its reason is reported; either way the integration's config key is
            // recorded as the selector.
            if (!Integrations.enabled(namespace)) {
                skip(report, result, id, ExternalWorkflow.owns(namespace) ? ExternalWorkflow.reason()
                        : namespace + " integration is disabled in the config", Integrations.configKey(namespace));
                continue;
            }
            if (result.m_204117_(ModTags.NON_SMITHABLE_EQUIPMENT)) {
                skip(report, result, id, "tagged as non-smithable equipment", null);
                continue;
            }
            // Retained recipes go through report.retained rather than a skip decision.
            if (SourceRecipePolicies.preserves(id)) {
                report.retained(id, item, SourceRecipePolicies.reason(id));
                continue;
            }
            if (source instanceof SmithingTransformRecipe upgrade) {
                upgradeRecipe(upgrade, result, context, report).ifPresent(out::add);
                continue;
            }
            // A one-element array lets crafting hand back its reason alongside a null result.
            String[] refusal = new String[1];
            SmithingRecipe recipe = crafting(source, kind, result, context.materials(), refusal);
            if (recipe != null) out.add(recipe);
            else skip(report, result, id, refusal[0], null);
        }
        return out;
    }

    /**
     * A forge recipe for a smithing-table upgrade: the addition's metal is charged, the base is
     * consumed with its data kept, and the template is an auxiliary input. A refusal keeps the
     * native recipe, and the report says why.
     */
    public static Optional<SmithingRecipe> upgradeRecipe(SmithingTransformRecipe upgrade, ItemStack result,
                                                         UpgradeContext context, CompatibilityReport report) {
        List<ItemStack> templates = new ArrayList<>();
        List<ItemStack> bases = new ArrayList<>();
        Set<ResourceLocation> families = new LinkedHashSet<>();
        int units = 0;
        // The recipe's slots are only readable by testing, so every registered item is tried.
        for (Item item : BuiltInRegistries.f_257033_) {
            ItemStack probe = new ItemStack(item);
            if (probe.m_41619_()) continue;
            // One item may land in more than one list. Templates and bases are kept as the probe
            // stacks.
            if (upgrade.m_266166_(probe)) templates.add(probe);
            if (upgrade.m_266343_(probe)) bases.add(probe);
            if (upgrade.m_266253_(probe)) {
                MaterialRegistry.Entry entry = context.materials().lookup(item);
                if (entry == null) {
                    // A single unregistered addition refuses the whole upgrade at once, even when
                    // other accepted additions are metals.
                    return refuse(upgrade, result, report, "the addition " + BuiltInRegistries.f_257033_.m_7981_(item)
                            + " is not a registered metal");
                }
                families.add(entry.family());
                // When several additions of one family are accepted, the cheapest sets the charge:
                // entries worth 9 and 1 units give 1.
                units = units == 0 ? entry.units() : Math.min(units, entry.units());
            }
        }
        if (families.size() != 1) {
            // families keeps discovery order, so the mixed-family message lists families in the
            // order they were found.
            return refuse(upgrade, result, report, families.isEmpty() ? "the upgrade has no metal addition"
                    : "the addition mixes metal families " + families);
        }
        ResourceLocation family = families.iterator().next();
        MaterialFamily data = context.materials().family(family).orElse(null);
        // A family with no MaterialFamily data is treated as allowing forge upgrades.
        if (data != null && data.upgradePolicy() == MaterialFamily.UpgradePolicy.NATIVE) {
            return refuse(upgrade, result, report, "the " + family + " family leaves upgrades to the smithing table");
        }
        if (bases.isEmpty()) return refuse(upgrade, result, report, "no registered item fits the base slot");

        // The base's own forge recipe, when there is one, gives the pattern and its recoverable metal.
        SmithingRecipe base = bases.stream().map(b -> context.smithable().get(b.m_41720_()))
                .filter(r -> r != null).findFirst().orElse(null);
        List<AuxiliaryIngredient> auxiliary = new ArrayList<>();
        // The base gets the same true flag that crafting gives an equipment base. Templates get
        // false, like ordinary parts.
        auxiliary.add(new AuxiliaryIngredient(Ingredient.m_43921_(bases.stream()), 1, true));
        if (!templates.isEmpty()) {
            auxiliary.add(new AuxiliaryIngredient(Ingredient.m_43921_(templates.stream()), 1, false));
        }
        // Without a base recipe, the pattern comes from classifying the result and the anvil
        // pattern stays null.
        ResourceLocation pattern = base != null ? base.forgePattern() : EquipmentClassifier.classify(result);
        // The base's recoverable metal counts only for the same family: a base recovering 4 units
        // plus a 1-unit addition gives 5, while a base of another family adds nothing.
        int recoverable = units + (base != null && base.family().equals(family) ? base.recoverableUnits() : 0);
        ResourceLocation id = upgrade.m_6423_();
        return Optional.of(new SmithingRecipe(autoId(id), family, units, auxiliary, result.m_41777_(), pattern,
                base != null ? base.explicitAnvilPattern() : null, true, id)
                .sources(List.of(id), List.of()).keepBaseData(true)
                .recoverableUnits(recoverable).addedContentUnits(units));
    }

    /**
     * A forge recipe for a crafting recipe, or null with {@code refusal[0]} set: the metal must be
     * one unambiguous family, other inputs become auxiliaries, and at most one input may be an
     * equipment base.
     */
    @Nullable
    private static SmithingRecipe crafting(Recipe<?> source, SourceRecipes.Kind kind, ItemStack result,
                                           MaterialRegistry materials, String[] refusal) {
        ResourceLocation family = null;
        int units = 0;
        Ingredient base = null;
        // Equal ingredients (by their JSON) are merged into one auxiliary with a count.
        Map<String, AuxiliaryIngredient> parts = new TreeMap<>();
        // Each ingredient is a single grid slot, so repeated ingredients add up; ingredients for
        // which m_43947_ holds are skipped.
        for (Ingredient input : source.m_7527_()) {
            if (input.m_43947_()) continue;
            ItemStack[] stacks = input.m_43908_();
            // If any accepted stack has a remainder, the whole recipe is refused.
            if (Arrays.stream(stacks).anyMatch(IForgeItemStack::hasCraftingRemainingItem)) {
                refusal[0] = "an input leaves a remainder in the grid";
                return null;
            }
            ItemStack ambiguous = Arrays.stream(stacks).filter(s -> materials.isAmbiguous(s.m_41720_()))
                    .findFirst().orElse(null);
            if (ambiguous != null) {
                refusal[0] = BuiltInRegistries.f_257033_.m_7981_(ambiguous.m_41720_())
                        + " is listed by more than one material family";
                return null;
            }
            // An input counts as metal only when every stack it accepts is registered with the
            // same family and units as its first stack. Units add up per slot, so three slots
            // accepting 9-unit ingots charge 27.
            MaterialRegistry.Entry metal = materials.lookup(stacks[0].m_41720_());
            long listed = Arrays.stream(stacks).filter(s -> materials.lookup(s.m_41720_()) != null).count();
            if (metal != null && listed == stacks.length && Arrays.stream(stacks).allMatch(s ->
                    materials.lookup(s.m_41720_()).family().equals(metal.family())
                            && materials.lookup(s.m_41720_()).units() == metal.units())) {
                if (family != null && !family.equals(metal.family())) {
                    refusal[0] = "the inputs mix metal families " + family + " and " + metal.family();
                    return null;
                }
                family = metal.family();
                units += metal.units();
                continue;
            }
            // An input that is only partly registered, or whose registered stacks differ in family
            // or units, refuses the recipe.
            if (listed > 0) {
                refusal[0] = "an input accepts both metal and other items, or metals of different worth";
                return null;
            }
            // An input whose every stack is equipment becomes the single base, and a second such
            // input refuses the recipe.
            if (Arrays.stream(stacks).allMatch(EquipmentClassifier::isCandidate)) {
                if (base != null) {
                    refusal[0] = "the recipe consumes several equipment bases";
                    return null;
                }
                base = input;
                continue;
            }
            // Parts are keyed by the m_43942_ text in a TreeMap, so identical ingredients merge
            // into one count and come out in key order. For example, two identical stick
            // ingredients become one auxiliary with count 2.
            String key = input.m_43942_().toString();
            AuxiliaryIngredient known = parts.get(key);
            parts.put(key, new AuxiliaryIngredient(input, known == null ? 1 : known.count() + 1, false));
        }
        // A recipe with no metal input is refused even when it has a base.
        if (family == null) {
            refusal[0] = "no input is a registered metal";
            return null;
        }
        List<AuxiliaryIngredient> auxiliary = new ArrayList<>();
        // The base, when present, comes first, ahead of the merged parts.
        if (base != null) auxiliary.add(new AuxiliaryIngredient(base, 1, true));
        auxiliary.addAll(parts.values());
        ResourceLocation id = source.m_6423_();
        // The pattern always comes from classifying the result, with no explicit anvil pattern.
        // Base data is kept only when there is a base and the source kind carries it.
        return new SmithingRecipe(autoId(id), family, units, auxiliary, result.m_41777_(),
                EquipmentClassifier.classify(result), null, true, id)
                .sources(List.of(id), List.of()).keepBaseData(base != null && kind.carriesBaseData());
    }

    /** The config selector that keeps this source out of detection, or null. */
    @Nullable
    private static String excludedBy(ResourceLocation id, Item item, ConfigSelectors selectors) {
        // Checked in order: recipe id blacklist, item namespace in the mod blacklist, recipe
        // namespace in the mod blacklist, then selectors.autoExclusion. The first hit names the
        // selector.
        if (selectors.recipeBlacklist().contains(id.toString())) {
            return ConfigSelectors.selector(ConfigSelectors.RECIPE_BLACKLIST, id.toString());
        }
        String namespace = BuiltInRegistries.f_257033_.m_7981_(item).m_135827_();
        if (selectors.modBlacklist().contains(namespace)) {
            return ConfigSelectors.selector(ConfigSelectors.MOD_BLACKLIST, namespace);
        }
        if (selectors.modBlacklist().contains(id.m_135827_())) {
            return ConfigSelectors.selector(ConfigSelectors.MOD_BLACKLIST, id.m_135827_());
        }
        return selectors.autoExclusion(item);
    }

    /** {@code immersive_smithing:auto/<namespace>/<path>} of the source recipe. */
    static ResourceLocation autoId(ResourceLocation source) {
        // Both namespace and path of the source go into the path, so sources from different
        // namespaces with the same path get different ids.
        return ImmersiveSmithing.id("auto/" + source.m_135827_() + "/" + source.m_135815_());
    }

    private static void skip(CompatibilityReport report, ItemStack result, ResourceLocation source, String reason,
                             @Nullable String selector) {
        // Recorded as AUTOMATIC origin with a SKIPPED outcome and no recipe.
        report.decide(new RecipeDecisions.Decision(result.m_41720_(), source, RecipeDecisions.Origin.AUTOMATIC,
                RecipeDecisions.Outcome.SKIPPED, null, reason, selector));
    }

    private static Optional<SmithingRecipe> refuse(SmithingTransformRecipe upgrade, ItemStack result,
                                                   CompatibilityReport report, String reason) {
        // An upgrade refusal reports the native recipe as retained with its reason, whereas
        // crafting refusals in detect are recorded as skips.
        report.retained(upgrade.m_6423_(), result.m_41720_(), reason);
        return Optional.empty();
    }

    private AutoRecipeDetector() {
    }
}
