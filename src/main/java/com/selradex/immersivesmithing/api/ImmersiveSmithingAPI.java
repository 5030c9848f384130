/*
 * Holds the hook lists that other mods register into, and the operations the smithing code runs
 * over them. Each hook kind has its own copy-on-write list. Register methods append to it, and
 * getters hand out read-only views. The query methods walk the lists in registration order: cost
 * and time queries pass each hook's result into the next, while gates and exclusions stop at the
 * first answer. Nothing is ever removed, so a hook registered twice runs twice.
 */
package com.selradex.immersivesmithing.api;

import com.selradex.immersivesmithing.recipe.SmithingRecipe;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * The entry point for other mods: register hooks here (during mod construction or setup) and the
 * smithing code consults them in registration order.
 */
public final class ImmersiveSmithingAPI {
    // Registration may happen on parallel mod-loading threads; reads happen on the server thread.
    private static final List<IEquipmentClassifier> CLASSIFIERS = new CopyOnWriteArrayList<>();
    private static final List<IMeltVeto> MELT_VETOES = new CopyOnWriteArrayList<>();
    private static final List<IRecyclingValueProvider> RECYCLING = new CopyOnWriteArrayList<>();
    private static final List<IShieldSmithingHandler> SHIELD_HANDLERS = new CopyOnWriteArrayList<>();
    private static final List<ISmithingEfficacyHandler> EFFICACY_HANDLERS = new CopyOnWriteArrayList<>();
    private static final List<ISmithingMaterialProvider> MATERIAL_PROVIDERS = new CopyOnWriteArrayList<>();
    private static final List<ISmithingRecipeProvider> RECIPE_PROVIDERS = new CopyOnWriteArrayList<>();
    private static final List<ISmithingRecipeGate> GATES = new CopyOnWriteArrayList<>();
    private static final List<ISmithingCostModifier> COST_MODIFIERS = new CopyOnWriteArrayList<>();
    private static final List<ISmithingAssistSource> ASSISTS = new CopyOnWriteArrayList<>();
    /**
     * Filters added by excludeFromQuality; a single match is enough to exclude a stack.
     */
    private static final List<Predicate<ItemStack>> QUALITY_EXCLUSIONS = new CopyOnWriteArrayList<>();

    // Registration

    public static void registerEquipmentClassifier(final IEquipmentClassifier classifier) {
        CLASSIFIERS.add(classifier);
    }

    public static void registerMeltVeto(final IMeltVeto veto) {
        MELT_VETOES.add(veto);
    }

    public static void registerRecyclingValueProvider(final IRecyclingValueProvider provider) {
        RECYCLING.add(provider);
    }

    public static void registerShieldHandler(final IShieldSmithingHandler handler) {
        SHIELD_HANDLERS.add(handler);
    }

    public static void registerEfficacyHandler(final ISmithingEfficacyHandler handler) {
        EFFICACY_HANDLERS.add(handler);
    }

    public static void registerMaterialProvider(final ISmithingMaterialProvider provider) {
        MATERIAL_PROVIDERS.add(provider);
    }

    public static void registerRecipeProvider(final ISmithingRecipeProvider provider) {
        RECIPE_PROVIDERS.add(provider);
    }

    public static void registerRecipeGate(final ISmithingRecipeGate gate) {
        GATES.add(gate);
    }

    public static void registerCostModifier(final ISmithingCostModifier modifier) {
        COST_MODIFIERS.add(modifier);
    }

    public static void registerAssistSource(final ISmithingAssistSource source) {
        ASSISTS.add(source);
    }

    /** Stacks matching the filter never carry smithing quality. */
    public static void excludeFromQuality(final Predicate<ItemStack> filter) {
        QUALITY_EXCLUSIONS.add(filter);
    }

    // Registered hooks, read by the smithing code

    public static List<IEquipmentClassifier> equipmentClassifiers() {
        // The views are read-only but live: they show later registrations, while an iteration
        // already in progress sees the list as it was when it began.
        return Collections.unmodifiableList(CLASSIFIERS);
    }

    public static List<IMeltVeto> meltVetoes() {
        return Collections.unmodifiableList(MELT_VETOES);
    }

    public static List<IRecyclingValueProvider> recyclingProviders() {
        return Collections.unmodifiableList(RECYCLING);
    }

    public static List<IShieldSmithingHandler> shieldHandlers() {
        return Collections.unmodifiableList(SHIELD_HANDLERS);
    }

    public static List<ISmithingEfficacyHandler> efficacyHandlers() {
        return Collections.unmodifiableList(EFFICACY_HANDLERS);
    }

    public static List<ISmithingMaterialProvider> materialProviders() {
        return Collections.unmodifiableList(MATERIAL_PROVIDERS);
    }

    public static List<ISmithingRecipeProvider> recipeProviders() {
        return Collections.unmodifiableList(RECIPE_PROVIDERS);
    }

    // Queries

    public static boolean isExcluded(final ItemStack stack) {
        // With no filters registered, anyMatch returns false, so every stack may carry quality.
        return QUALITY_EXCLUSIONS.stream().anyMatch(filter -> filter.test(stack));
    }

    /** The grindstone's level cost after every cost modifier, each seeing the previous result. */
    public static int refinementLevelCost(final ServerPlayer smith, final ItemStack piece, final int baseLevels) {
        // Modifiers compose in order. For example, base 10 with one modifier that halves and a
        // later one that adds 1 gives 5 and then 6. Nothing clamps the result here, so zero or a
        // negative cost passes through.
        int levels = baseLevels;
        for (final ISmithingCostModifier modifier : COST_MODIFIERS) {
            levels = modifier.refinementLevelCost(smith, piece, levels);
        }
        return levels;
    }

    /** The first gate's reason for refusing the recipe to this smith; empty when every gate allows it. */
    public static Optional<Component> recipeDenial(final ServerPlayer smith, final SmithingRecipe recipe) {
        // Once one gate refuses, the later gates are not asked; with no gates registered, every
        // recipe is allowed.
        for (final ISmithingRecipeGate gate : GATES) {
            final Optional<Component> denial = gate.deny(smith, recipe);
            if (denial.isPresent()) {
                return denial;
            }
        }
        return Optional.empty();
    }

    /** The metal a commit charges: the recipe's units after every cost modifier. */
    public static int metalUnits(final ServerPlayer smith, final SmithingRecipe recipe) {
        // With no modifiers registered, the recipe's own metalUnits() is returned unchanged; no
        // clamping is applied.
        int units = recipe.metalUnits();
        for (final ISmithingCostModifier modifier : COST_MODIFIERS) {
            units = modifier.metalUnits(smith, recipe, units);
        }
        return units;
    }

    /**
     * {@code baseMs} times every source's multiplier. Callers read the result over the base as the
     * assist factor that divides their time (see AnvilActions.recoveryTicks).
     */
    public static double assistedTimeMs(final ServerPlayer player, final SmithingStation station, final int baseMs) {
        // Multipliers compound. For example, base 1000 ms with sources returning 0.5 and 0.8 gives
        // 500 and then 400.0 ms, an assist factor of 0.4. The double is returned unrounded and
        // unclamped, and any multiplier of zero makes the whole time zero.
        double time = baseMs;
        for (final ISmithingAssistSource source : ASSISTS) {
            time *= source.timeMultiplier(player, station);
        }
        return time;
    }

    private ImmersiveSmithingAPI() {
    }
}
