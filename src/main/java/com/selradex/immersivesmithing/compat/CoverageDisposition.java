/*
 * Lists the coverage classifications an item can get, and converts each constant to and from a
 * lowercase string id so JSON data can name them.
 */
package com.selradex.immersivesmithing.compat;

import java.util.Locale;

/** The 13 coverage dispositions an item can be classified with. */
public enum CoverageDisposition {
    FORGE_DEFAULT,
    FORGE_AUTO,
    NATIVE_NONMETAL_RECIPE,
    NATIVE_TRANSFORMATION,
    NATIVE_ASSEMBLY,
    PROTECTED_LOOT,
    NON_EQUIPMENT,
    DISABLED_BY_UPSTREAM,
    MATERIAL_UNAVAILABLE,
    INTEGRATION_DISABLED,
    EXCLUDED_BY_CONFIG,
    EXTERNAL_WORKFLOW,
    MISSING_SUPPORT;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Trims and upper-cases before valueOf, so " forge_auto " resolves to FORGE_AUTO. An unknown
     * id throws IllegalArgumentException.
     */
    public static CoverageDisposition byId(String id) {
        return valueOf(id.trim().toUpperCase(Locale.ROOT));
    }
}
