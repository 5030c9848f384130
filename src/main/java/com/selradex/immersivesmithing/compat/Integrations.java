/*
 * Maps mod namespaces to the integrations that own them, and answers from server config whether
 * recipe generation for a namespace is on and why it is off. forNamespace is the shared lookup:
 * enabled, configKey and compatRecipeDisabled switch on the id it returns. The set builders call
 * enabled for each namespace. Namespaces owned by ExternalWorkflow count as disabled before any
 * config is read. Recipe ids of the form immersive_smithing:compat/<modid>/... are parsed to find
 * which mod's toggle governs them.
 */
package com.selradex.immersivesmithing.compat;

import com.selradex.immersivesmithing.compat.epicknights.ExternalWorkflow;
import com.selradex.immersivesmithing.config.ServerConfig;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Compatibility metadata for every mod integration: which namespaces a mod owns and which config
 * toggle controls it.
 */
public final class Integrations {
    /**
     * The Spartan ids have no entry in ALL, so forNamespace never finds them and enabled treats
     * them as unknown, returning true unless ExternalWorkflow owns them. configKey and
     * compatRecipeDisabled test them by name instead.
     */
    public static final String SPARTAN_WEAPONRY = "spartanweaponry";
    public static final String SPARTAN_FIRE = "spartanfire";
    public static final String EPIC_FIGHT = "epicfight";
    public static final String SIMPLY_SWORDS = "simplyswords";
    public static final String EPIC_KNIGHTS = "epicknights";
    public static final String TERRAFIRMACRAFT = "terrafirmacraft";

    /**
     * Every namespace here resolves to the Epic Knights integration. Each can also be turned off
     * on its own through the disabled-addons list.
     */
    public static final List<String> EPIC_KNIGHTS_NAMESPACES = List.of(
            "magistuarmory", "magistuarmoryaddon", "slavicarmory", "antiquelegacy",
            "epic_knights_ice_and_fire", "epic_knights_ores_and_alloys", "darkagesarmory",
            "epicknights_open_helms", "artillery_addon", "medieval_boomsticks", "ekotsk",
            "thirtyyearswar", "fletchery", "epic_knights__japanese_armory", "bronzeaddition_epicknights");

    /**
     * curated selects the integrations whose enabled namespaces curatedNamespaces reports.
     */
    public record Integration(String id, String displayName, List<String> namespaces, boolean curated) {}

    /**
     * Order matters: forNamespace returns the first integration that lists a namespace, and the
     * set builders iterate in this order.
     */
    public static final List<Integration> ALL = List.of(
            new Integration(EPIC_FIGHT, "Epic Fight", List.of(EPIC_FIGHT), true),
            new Integration(SIMPLY_SWORDS, "Simply Swords", List.of(SIMPLY_SWORDS), false),
            new Integration(EPIC_KNIGHTS, "Epic Knights", EPIC_KNIGHTS_NAMESPACES, true),
            new Integration(TERRAFIRMACRAFT, "TerraFirmaCraft", List.of("tfc", "knightsofterrafirma"), false));

    public static Optional<Integration> forNamespace(String namespace) {
        for (Integration integration : ALL) {
            if (integration.namespaces().contains(namespace)) {
                return Optional.of(integration);
            }
        }
        return Optional.empty();
    }

    /** Whether recipe generation for {@code namespace} is enabled by config. Unknown namespaces are. */
    public static boolean enabled(String namespace) {
        // The ownership check comes first, so an owned namespace is off whatever its config toggle
        // says.
        if (ExternalWorkflow.owns(namespace)) {
            return false;
        }
        // An unknown namespace maps to the empty id and falls to default, which returns true. Epic
        // Knights needs both the master toggle and absence from the addon list. With the toggle on
        // and disabled addons [ekotsk], ekotsk is off while magistuarmory stays on.
        return switch (forNamespace(namespace).map(Integration::id).orElse("")) {
            case EPIC_FIGHT -> ServerConfig.get(ServerConfig.EPIC_FIGHT_INTEGRATION);
            case SIMPLY_SWORDS -> ServerConfig.get(ServerConfig.SIMPLY_SWORDS_INTEGRATION);
            case EPIC_KNIGHTS -> ServerConfig.get(ServerConfig.EPIC_KNIGHTS_INTEGRATION)
                    && !ServerConfig.list(ServerConfig.EPIC_KNIGHTS_DISABLED_ADDONS).contains(namespace);
            case TERRAFIRMACRAFT -> ServerConfig.get(ServerConfig.TERRAFIRMACRAFT_INTEGRATION);
            default -> true;
        };
    }

    /** Namespaces whose integrations are disabled (or owned by an external workflow) — recipes under them are skipped. */
    public static Set<String> disabledNamespaces() {
        // LinkedHashSet drops duplicates and keeps insertion order, with owned namespaces first.
        Set<String> out = new LinkedHashSet<>();
        // External-workflow owners count as disabled even when they are not in {@link #ALL}.
        out.addAll(ExternalWorkflow.namespaces());
        for (Integration integration : ALL) {
            for (String namespace : integration.namespaces()) {
                if (!enabled(namespace)) {
                    out.add(namespace);
                }
            }
        }
        return out;
    }

    /** Enabled namespaces of the curated integrations. */
    public static Set<String> curatedNamespaces() {
        Set<String> out = new LinkedHashSet<>();
        for (Integration integration : ALL) {
            if (!integration.curated()) {
                continue;
            }
            for (String namespace : integration.namespaces()) {
                if (enabled(namespace)) {
                    out.add(namespace);
                }
            }
        }
        return out;
    }

    /** The config key a namespace is gated by, for coverage-audit reason text. */
    public static String configKey(String namespace) {
        // Returns text naming the setting that turns the namespace off. It reads config only for
        // Epic Knights, where the master toggle decides which of the two keys is named.
        if (ExternalWorkflow.owns(namespace)) {
            return "external workflow owner";
        }
        // The Spartan namespaces share one toggle.
        if (namespace.equals(SPARTAN_WEAPONRY) || namespace.equals("spartanfire")) {
            return "integrations.spartanWeaponry = false";
        }
        return switch (forNamespace(namespace).map(Integration::id).orElse("")) {
            case EPIC_FIGHT -> "integrations.epicFight = false";
            case SIMPLY_SWORDS -> "integrations.simplySwords = false";
            case EPIC_KNIGHTS -> ServerConfig.get(ServerConfig.EPIC_KNIGHTS_INTEGRATION)
                    ? "integrations.epicKnightsDisabledAddons = " + namespace
                    : "integrations.epicKnights = false";
            case TERRAFIRMACRAFT -> "integrations.terraFirmaCraft = false";
            default -> "integrations (" + namespace + ")";
        };
    }

    // --- compat recipe parsing --------------------------------------------------------

    /** The target mod id an {@code immersive_smithing:compat/<modid>/...} recipe id covers, or null. */
    @Nullable
    public static String compatModOf(ResourceLocation recipeId) {
        // Example: immersive_smithing:compat/tfc/sword gives tfc. Both compat/tfc, which has no
        // further slash, and compat//x, where the slash comes first, give null.
        if (!recipeId.m_135827_().equals("immersive_smithing") || !recipeId.m_135815_().startsWith("compat/")) {
            return null;
        }
        String rest = recipeId.m_135815_().substring("compat/".length());
        int slash = rest.indexOf('/');
        return slash > 0 ? rest.substring(0, slash) : null;
    }

    /** Why a compat recipe is disabled, or null if its target mod's integration is enabled. */
    @Nullable
    public static String compatRecipeDisabled(ResourceLocation recipeId) {
        String modId = compatModOf(recipeId);
        if (modId == null) {
            return null;
        }
        // An external owner takes priority over every config toggle.
        if (ExternalWorkflow.owns(modId)) {
            return ExternalWorkflow.reason();
        }
        // The Spartan namespaces share one toggle.
        if (modId.equals(SPARTAN_WEAPONRY) || modId.equals("spartanfire")) {
            return ServerConfig.get(ServerConfig.SPARTAN_WEAPONRY_INTEGRATION)
                    ? null : "Spartan Weaponry integration is disabled in the config";
        }
        if (enabled(modId)) {
            return null;
        }
        // The display name is used when the mod id belongs to a known integration, and the raw mod
        // id otherwise.
        return forNamespace(modId).map(i -> i.displayName() + " integration is disabled in the config (" + modId + ")")
                .orElse(modId + " integration is disabled in the config");
    }

    private Integrations() {}
}
