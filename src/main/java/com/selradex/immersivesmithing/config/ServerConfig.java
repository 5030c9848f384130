/*
 * Defines the server rules spec in one static initializer and exposes each rule as a public
 * constant. The rules are grouped into TOML tables for recipes, forge, work, tools, trough,
 * casting, automation, quality, grindstone, signing and integrations. Reads go through get, which
 * returns the declared default until a server config is loaded, and through list, which copies a
 * string list into an unmodifiable List<String>. Two validators check list entries: isString for
 * the plain id lists, and isFace for the forge face lists, whose entries must name one of six
 * relative faces.
 */
package com.selradex.immersivesmithing.config;

import com.selradex.immersivesmithing.compat.epicknights.VisorPairs;
import com.selradex.immersivesmithing.material.MaterialUnits;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Server rules, in {@code immersive_smithing-server.toml} (per world, or the shared copy in
 * {@code config/}; see {@link ServerConfigSource}). Remote clients receive the effective values
 * through the config sync and read them here too.
 */
public final class ServerConfig {

    /** Relative forge faces accepted by the automation face lists. */
    private static final Set<String> FACES = Set.of("top", "bottom", "front", "back", "left", "right");

    /**
     * The built spec. Its loaded state decides whether get returns live values or defaults.
     */
    public static final ForgeConfigSpec SPEC;

    // recipes
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> RECIPE_BLACKLIST;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MOD_BLACKLIST;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> AUTO_DETECT_EXCLUSIONS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SMITHING_RECIPE_BLACKLIST;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MATERIAL_FAMILY_BLACKLIST;
    public static final ForgeConfigSpec.BooleanValue FIRE_VANILLA_CRAFT_EVENT;

    // forge
    public static final ForgeConfigSpec.IntValue FORGE_CAPACITY_UNITS;
    public static final ForgeConfigSpec.IntValue MAX_LAVA_BUCKETS;
    public static final ForgeConfigSpec.BooleanValue ACCEPT_ANY_FURNACE_FUEL;
    public static final ForgeConfigSpec.DoubleValue MAX_STATION_DISTANCE;

    // work
    public static final ForgeConfigSpec.IntValue WORK_JOB_PRIORITY_SECONDS;
    public static final ForgeConfigSpec.IntValue WORK_LEASE_IDLE_SECONDS;
    public static final ForgeConfigSpec.BooleanValue WORK_OVERHEAT_BURNS;
    public static final ForgeConfigSpec.DoubleValue WORK_COOLING_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue WORK_HEATING_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue WORK_HEAT_WEIGHT;

    // tools
    public static final ForgeConfigSpec.IntValue STONE_BLOW_RECOVERY_TICKS;
    public static final ForgeConfigSpec.IntValue IRON_BLOW_RECOVERY_TICKS;
    public static final ForgeConfigSpec.IntValue DIAMOND_BLOW_RECOVERY_TICKS;
    public static final ForgeConfigSpec.IntValue NETHERITE_BLOW_RECOVERY_TICKS;

    // trough
    public static final ForgeConfigSpec.IntValue TROUGH_QUENCHES_PER_BUCKET;
    public static final ForgeConfigSpec.IntValue TROUGH_CAPACITY_BUCKETS;
    public static final ForgeConfigSpec.DoubleValue TROUGH_QUENCH_TIME_MULTIPLIER;

    // casting
    public static final ForgeConfigSpec.BooleanValue CASTING_ENABLED;
    public static final ForgeConfigSpec.BooleanValue CASTING_ALLOW_NUGGETS;

    // automation
    public static final ForgeConfigSpec.BooleanValue ENABLE_AUTOMATION;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> FORGE_METAL_FACES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> FORGE_FUEL_FACES;
    public static final ForgeConfigSpec.BooleanValue TROUGH_FLUID_INPUT;

    // quality
    public static final ForgeConfigSpec.DoubleValue MINIMUM_DURABILITY_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue MAXIMUM_DURABILITY_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue MINIMUM_EFFICACY_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue MAXIMUM_EFFICACY_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue FAULTY_DURABILITY_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue FAULTY_EFFICACY_MULTIPLIER;

    // grindstone
    public static final ForgeConfigSpec.BooleanValue ENABLE_SMITH_GRINDSTONE;
    public static final ForgeConfigSpec.IntValue GRINDSTONE_PASS_TICKS;
    public static final ForgeConfigSpec.IntValue GRINDSTONE_SCORE_STEP;
    public static final ForgeConfigSpec.IntValue GRINDSTONE_BASE_LEVEL_COST;
    public static final ForgeConfigSpec.IntValue GRINDSTONE_SCORE_PER_EXTRA_LEVEL;

    // signing
    public static final ForgeConfigSpec.BooleanValue ENABLE_SIGNING;
    public static final ForgeConfigSpec.BooleanValue ALLOW_RESIGNING;
    public static final ForgeConfigSpec.BooleanValue OPEN_SIGNING_AFTER_QUENCH;
    public static final ForgeConfigSpec.IntValue MAX_TITLE_LENGTH;
    public static final ForgeConfigSpec.IntValue MAX_INSCRIPTION_LINES;
    public static final ForgeConfigSpec.IntValue MAX_INSCRIPTION_LINE_LENGTH;

    // integrations
    public static final ForgeConfigSpec.BooleanValue SPARTAN_WEAPONRY_INTEGRATION;
    public static final ForgeConfigSpec.BooleanValue EPIC_FIGHT_INTEGRATION;
    public static final ForgeConfigSpec.BooleanValue SIMPLY_SWORDS_INTEGRATION;
    public static final ForgeConfigSpec.BooleanValue EPIC_KNIGHTS_INTEGRATION;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EPIC_KNIGHTS_DISABLED_ADDONS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EPIC_KNIGHTS_HELMET_PAIRS;
    public static final ForgeConfigSpec.BooleanValue EPIC_KNIGHTS_RANGED_EFFICACY;
    public static final ForgeConfigSpec.BooleanValue TERRAFIRMACRAFT_INTEGRATION;

    static {
        // Every define must run before the build at the end, so each constant belongs to this one
        // spec.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // The keys here are the selectors ConfigSelectors reports problems under.
        b.comment("Which recipes and materials take part in smithing").push("recipes");
        RECIPE_BLACKLIST = b.comment("Recipe ids that never become smithing recipes, e.g. \"minecraft:iron_sword\"")
                .defineList("recipeBlacklist", List.of(), ServerConfig::isString);
        MOD_BLACKLIST = b.comment("Mod ids whose items are never smithed")
                .defineList("modBlacklist", List.of(), ServerConfig::isString);
        AUTO_DETECT_EXCLUSIONS = b.comment("Item ids (or #tags) left out of automatic recipe detection")
                .defineList("autoDetectExclusions", List.of(), ServerConfig::isString);
        SMITHING_RECIPE_BLACKLIST = b.comment("Smithing recipe ids to disable")
                .defineList("smithingRecipeBlacklist", List.of(), ServerConfig::isString);
        MATERIAL_FAMILY_BLACKLIST = b.comment("Material families that cannot be smithed, e.g. \"minecraft:iron\"")
                .defineList("materialFamilyBlacklist", List.of(), ServerConfig::isString);
        FIRE_VANILLA_CRAFT_EVENT = b.comment("Fire the vanilla item-crafted event when a smithed item is finished")
                .define("fireVanillaCraftEvent", true);
        b.pop();

        b.comment("The Smith's Forge").push("forge");
        FORGE_CAPACITY_UNITS = b.comment("Metal the forge holds, in units (9 units = 1 ingot)")
                .defineInRange("capacityUnits", 144, MaterialUnits.INGOT, MaterialUnits.INGOT * 256);
        MAX_LAVA_BUCKETS = b.comment("Lava buckets the forge holds as fuel")
                .defineInRange("maxLavaBuckets", 4, 1, 64);
        ACCEPT_ANY_FURNACE_FUEL = b.comment("Burn any furnace fuel, not only the forge fuel tag")
                .define("acceptAnyFurnaceFuel", false);
        MAX_STATION_DISTANCE = b.comment("How far a smith may be from a station while working it, in blocks")
                .defineInRange("maxStationDistance", 6.0, 2.0, 16.0);
        b.pop();

        b.comment("Working a piece").push("work");
        WORK_JOB_PRIORITY_SECONDS = b.comment("Seconds a forge job stays reserved for its smith while untouched")
                .defineInRange("jobPrioritySeconds", 300, 0, 86400);
        WORK_LEASE_IDLE_SECONDS = b.comment("Seconds of idleness after which a station is released")
                .defineInRange("leaseIdleSeconds", 30, 5, 3600);
        WORK_OVERHEAT_BURNS = b.comment("An overheated piece burns and becomes faulty")
                .define("overheatBurns", true);
        // Both rate multipliers span a tenth to ten times each material's own rate.
        WORK_COOLING_MULTIPLIER = b.comment("Multiplier on every material's cooling rate")
                .defineInRange("coolingMultiplier", 1.0, 0.1, 10.0);
        WORK_HEATING_MULTIPLIER = b.comment("Multiplier on every material's heating rate")
                .defineInRange("heatingMultiplier", 1.0, 0.1, 10.0);
        WORK_HEAT_WEIGHT = b.comment("Share of heat preparation against quench control in the forge score")
                .defineInRange("heatWeight", 0.5, 0.0, 1.0);
        b.pop();

        // The values are for an ordinary blow. By this section's 1.5x rule, iron's default 12
        // ticks becomes 18 for a heavy blow.
        b.comment("Smithing hammers: ticks to recover after a blow (a heavy blow takes 1.5x)").push("tools");
        STONE_BLOW_RECOVERY_TICKS = b.defineInRange("stoneBlowRecoveryTicks", 15, 1, 200);
        IRON_BLOW_RECOVERY_TICKS = b.defineInRange("ironBlowRecoveryTicks", 12, 1, 200);
        DIAMOND_BLOW_RECOVERY_TICKS = b.defineInRange("diamondBlowRecoveryTicks", 10, 1, 200);
        NETHERITE_BLOW_RECOVERY_TICKS = b.defineInRange("netheriteBlowRecoveryTicks", 8, 1, 200);
        b.pop();

        b.comment("The Smith's Trough").push("trough");
        // With the defaults, a full trough gives 3 buckets x 4 quenches = 12 quenches.
        TROUGH_QUENCHES_PER_BUCKET = b.comment("Quenches one bucket of water gives")
                .defineInRange("quenchesPerBucket", 4, 1, 64);
        TROUGH_CAPACITY_BUCKETS = b.comment("Water buckets the trough holds")
                .defineInRange("capacityBuckets", 3, 1, 16);
        TROUGH_QUENCH_TIME_MULTIPLIER = b.comment("Multiplier on quench durations")
                .defineInRange("quenchTimeMultiplier", 1.0, 0.25, 4.0);
        b.pop();

        b.comment("Casting molten metal back into ingots").push("casting");
        CASTING_ENABLED = b.define("enabled", true);
        CASTING_ALLOW_NUGGETS = b.comment("Allow casting remainders as nuggets")
                .define("allowNuggets", true);
        b.pop();

        b.comment("Hoppers, pipes and fluid input").push("automation");
        ENABLE_AUTOMATION = b.define("enabled", true);
        FORGE_METAL_FACES = b.comment("Forge faces that take metal: top, bottom, front, back, left, right")
                .defineList("forgeMetalFaces", List.of("top", "left", "right"), ServerConfig::isFace);
        FORGE_FUEL_FACES = b.comment("Forge faces that take fuel: top, bottom, front, back, left, right")
                .defineList("forgeFuelFaces", List.of("bottom", "back"), ServerConfig::isFace);
        TROUGH_FLUID_INPUT = b.comment("The trough accepts water from pipes")
                .define("troughFluidInput", true);
        b.pop();

        b.comment("What quality does to finished equipment").push("quality");
        MINIMUM_DURABILITY_MULTIPLIER = b.comment("Durability multiplier at the lowest grade")
                .defineInRange("minimumDurabilityMultiplier", 0.8, 0.01, 10.0);
        MAXIMUM_DURABILITY_MULTIPLIER = b.comment("Durability multiplier at the highest grade")
                .defineInRange("maximumDurabilityMultiplier", 1.5, 0.01, 10.0);
        MINIMUM_EFFICACY_MULTIPLIER = b.comment("Efficacy (damage, speed, protection) multiplier at the lowest grade")
                .defineInRange("minimumEfficacyMultiplier", 0.9, 0.01, 10.0);
        MAXIMUM_EFFICACY_MULTIPLIER = b.comment("Efficacy multiplier at the highest grade")
                .defineInRange("maximumEfficacyMultiplier", 1.25, 0.01, 10.0);
        // With the defaults, a faulty piece (0.5 durability, 0.75 efficacy) ends up below even the
        // lowest grade (0.8, 0.9).
        FAULTY_DURABILITY_MULTIPLIER = b.comment("Durability multiplier of a faulty piece")
                .defineInRange("faultyDurabilityMultiplier", 0.5, 0.01, 10.0);
        FAULTY_EFFICACY_MULTIPLIER = b.comment("Efficacy multiplier of a faulty piece")
                .defineInRange("faultyEfficacyMultiplier", 0.75, 0.01, 10.0);
        b.pop();

        b.comment("The Smith's Grindstone").push("grindstone");
        ENABLE_SMITH_GRINDSTONE = b.define("enabled", true);
        GRINDSTONE_PASS_TICKS = b.comment("Ticks one refining pass takes")
                .defineInRange("passTicks", 60, 1, 1200);
        GRINDSTONE_SCORE_STEP = b.comment("Score one pass adds (scores run 0 to 100)")
                .defineInRange("scoreStep", 10, 1, 100);
        GRINDSTONE_BASE_LEVEL_COST = b.comment("XP levels every pass costs")
                .defineInRange("baseLevelCost", 1, 0, 100);
        GRINDSTONE_SCORE_PER_EXTRA_LEVEL = b.comment("One more level per this much current score")
                .defineInRange("scorePerExtraLevel", 10, 1, 100);
        b.pop();

        b.comment("Maker's marks").push("signing");
        ENABLE_SIGNING = b.define("enabled", true);
        ALLOW_RESIGNING = b.comment("Allow replacing an existing mark")
                .define("allowResigning", false);
        OPEN_SIGNING_AFTER_QUENCH = b.comment("Open the signing screen as soon as a piece is finished")
                .define("openAfterQuench", false);
        // MakersMarkScreen reads these three limits to build its boxes. maxInscriptionLines may be
        // 0, which leaves only the title box.
        MAX_TITLE_LENGTH = b.defineInRange("maxTitleLength", 32, 1, 64);
        MAX_INSCRIPTION_LINES = b.defineInRange("maxInscriptionLines", 4, 0, 16);
        MAX_INSCRIPTION_LINE_LENGTH = b.defineInRange("maxInscriptionLineLength", 40, 1, 128);
        b.pop();

        b.comment("Other mods (each switch only matters when that mod is installed)").push("integrations");
        SPARTAN_WEAPONRY_INTEGRATION = b.define("spartanWeaponry", true);
        EPIC_FIGHT_INTEGRATION = b.define("epicFight", true);
        SIMPLY_SWORDS_INTEGRATION = b.define("simplySwords", true);
        EPIC_KNIGHTS_INTEGRATION = b.define("epicKnights", true);
        EPIC_KNIGHTS_DISABLED_ADDONS = b.comment("Epic Knights addon mod ids left out of the integration")
                .defineList("epicKnightsDisabledAddons", List.of(), ServerConfig::isString);
        EPIC_KNIGHTS_HELMET_PAIRS = b.comment("Visor swap pairs, each \"a:x-b:y\" (two helmet ids; swaps both ways)")
                .defineList("epicKnightsHelmetPairs", VisorPairs.DEFAULTS, ServerConfig::isString);
        EPIC_KNIGHTS_RANGED_EFFICACY = b.comment("Scale Epic Knights firearm damage by the gun's efficacy")
                .define("epicKnightsRangedEfficacy", true);
        TERRAFIRMACRAFT_INTEGRATION = b.define("terraFirmaCraft", true);
        b.pop();

        SPEC = b.build();
    }

    /**
     * No instances; everything is reached statically.
     */
    private ServerConfig() {}

    /** The live value, or the default while no server config is bound (before sync, after logout). */
    public static <T> T get(ForgeConfigSpec.ConfigValue<T> value) {
        // Same fallback as ClientConfig.get, but tied to this spec's loaded state.
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    /** A string list as an unmodifiable {@code List<String>}. */
    public static List<String> list(ForgeConfigSpec.ConfigValue<List<? extends String>> value) {
        // Copied on every call, so the caller gets a snapshot that later config changes do not
        // alter, and attempts to modify it throw UnsupportedOperationException.
        return List.copyOf(get(value));
    }

    private static boolean isString(Object o) {
        // The element validator for the id lists; any non-String entry fails the list.
        return o instanceof String;
    }

    private static boolean isFace(Object o) {
        // Case-insensitive, so "Top" and "TOP" both pass. The root locale keeps the lowercasing
        // independent of the system language. Non-strings and unknown names fail.
        return o instanceof String s && FACES.contains(s.toLowerCase(Locale.ROOT));
    }
}
