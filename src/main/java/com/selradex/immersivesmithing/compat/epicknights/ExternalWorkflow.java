/*
 * Decides once and caches which item namespaces belong to an external manufacturing mod, based on
 * which integration mods are loaded; owns checks a namespace or a stack's item namespace against
 * that set, and reason names the owner.
 */
package com.selradex.immersivesmithing.compat.epicknights;

import com.selradex.immersivesmithing.compat.Integrations;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/** Detects an external mod that owns manufacturing for Epic Knights equipment namespaces. */
public final class ExternalWorkflow {
    /**
     * Null until first computed; an empty set is cached when no integration is loaded.
     */
    private static volatile Set<String> owned;
    private static String owner = "";

    public static Set<String> namespaces() {
        Set<String> result = owned;
        if (result != null) return result;
        // Not cached, so a later call made once the mod list exists computes the real set.
        if (ModList.get() == null) return Set.of();
        Set<String> names = new LinkedHashSet<>();
        if (ModList.get().isLoaded("overgeared_epic_knights")) owner = "Overgeared x Epic Knights";
        // Overrides the owner set just above when both mods are loaded.
        if (ModList.get().isLoaded("knightsofterrafirma")) owner = ModList.get().isLoaded("gtceu")
            ? "Epic Knights of TerraFirmaGreg" : "Epic Knights of TerraFirma";
        if (!owner.isEmpty()) {
            names.addAll(Integrations.EPIC_KNIGHTS_NAMESPACES);
            names.addAll(Set.of("minecraft", "overgeared", "overgeared_epic_knights",
                "tfc", "knightsofterrafirma", "gtceu"));
        }
        result = Set.copyOf(names);
        owned = result;
        return result;
    }
    public static boolean owns(String namespace) { return namespaces().contains(namespace); }
    public static boolean owns(ItemStack stack) {
        return owns(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135827_());
    }
    /**
     * Calls namespaces first so owner is set before the text is built; with no integration the
     * owner part is empty.
     */
    public static String reason() { namespaces(); return "EXTERNAL_WORKFLOW: " + owner + " owns manufacturing and equipment quality"; }
    private ExternalWorkflow() {}
}
