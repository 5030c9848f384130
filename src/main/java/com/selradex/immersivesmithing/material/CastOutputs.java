package com.selradex.immersivesmithing.material;

import com.selradex.immersivesmithing.recipe.CompatibilityReport;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.Tags;

import org.jetbrains.annotations.Nullable;

/**
 * The ingots and nuggets a family can be cast into. Ingots are the family's
 * sources worth nine units, nuggets those worth one; each piece carries its
 * {@linkplain Output#unitsEach unit value}. A family with no such piece yields
 * {@link #isEmpty() no outputs}.
 */
public record CastOutputs(List<Output> ingots, List<Output> nuggets) {

    /**
     * Shared empty result, returned both when casting is disabled and when no ingot or nugget is
     * found.
     */
    public static final CastOutputs NONE = new CastOutputs(List.of(), List.of());

    public enum Kind { INGOT, NUGGET }

    public record Output(Item item, int unitsEach, Kind kind) { }

    public boolean isEmpty() {
        return ingots.isEmpty() && nuggets.isEmpty();
    }

    /** The outputs a cast should offer, nuggets only when allowed. */
    public List<Output> offered(boolean nuggetsAllowed) {
        // Ingots always come before nuggets, so callers that take the first offered piece get an
        // ingot when one exists.
        List<Output> out = new ArrayList<>(ingots);
        if (nuggetsAllowed) {
            out.addAll(nuggets);
        }
        return out;
    }

    /** The piece for the given item, if it survived resolution. */
    public Optional<Output> find(Item item) {
        for (Output output : ingots) {
            // Matches by item identity and checks ingots before nuggets.
            if (output.item() == item) {
                return Optional.of(output);
            }
        }
        for (Output output : nuggets) {
            if (output.item() == item) {
                return Optional.of(output);
            }
        }
        return Optional.empty();
    }

    /**
     * Collect the family's ingots and nuggets. A piece pinned by
     * {@linkplain MaterialDefinition.Casting} comes first; the rest are ordered
     * by the {@code preferred} namespaces, then the family's own namespace, then
     * any other. Ties break on the item id, so resolution is stable across runs.
     */
    public static CastOutputs resolve(ResourceLocation family, List<MaterialFamily.Source> sources,
                                      @Nullable MaterialDefinition.Casting casting,
                                      List<String> preferredNamespaces, CompatibilityReport report) {
        // A null casting means no pins and casting allowed. Only an explicit disabled definition
        // suppresses outputs.
        if (casting != null && !casting.enabled()) {
            return NONE;
        }
        List<Output> ingots = candidates(family, sources, MaterialUnits.INGOT, Kind.INGOT,
                casting != null ? casting.ingot() : null, preferredNamespaces, report);
        List<Output> nuggets = candidates(family, sources, 1, Kind.NUGGET,
                casting != null ? casting.nugget() : null, preferredNamespaces, report);
        if (ingots.isEmpty() && nuggets.isEmpty()) {
            return NONE;
        }
        return new CastOutputs(ingots, nuggets);
    }

    private static List<Output> candidates(ResourceLocation family, List<MaterialFamily.Source> sources,
                                           int units, Kind kind, @Nullable ResourceLocation pinned,
                                           List<String> preferred, CompatibilityReport report) {
        String forgeTag = kind == Kind.INGOT ? "#forge:ingots/" : "#forge:nuggets/";
        Set<Item> found = new LinkedHashSet<>();
        Item override = null;
        for (MaterialFamily.Source source : sources) {
            // Only sources worth exactly 9 (ingot) or 1 (nugget) units qualify. A source worth,
            // say, 4 units is never offered.
            if (source.units() != units) {
                continue;
            }
            // A source counts as tagged if its rule names the Forge ingot or nugget tag, or if the
            // item carries the matching common tag.
            boolean tagged = source.rule().startsWith(forgeTag)
                    || source.item().m_204114_().m_203656_(
                            kind == Kind.INGOT ? Tags.Items.INGOTS : Tags.Items.NUGGETS);
            // The pinned item is accepted even if it is untagged. It is kept out of the sorted set
            // so it is not listed twice.
            if (pinned != null && pinned.equals(BuiltInRegistries.f_257033_.m_7981_(source.item()))) {
                override = source.item();
            } else if (tagged) {
                found.add(source.item());
            }
        }
        // A pin that matches no source of the right value is reported and ignored. The remaining
        // candidates still resolve normally.
        if (pinned != null && override == null) {
            report.note("Casting " + kind.name().toLowerCase(java.util.Locale.ROOT) + " " + pinned
                    + " of " + family + " is ignored: it is not a source of the family worth "
                    + units + (units == 1 ? " unit" : " units"));
        }
        String familyNamespace = family.m_135827_();
        List<Item> ordered = new ArrayList<>(found);
        // Example: with preferred [a, b] and family namespace c, items rank a=0, b=1, c=2 and any
        // other namespace 3.
        ordered.sort(Comparator
                .comparingInt((Item item) -> rank(item, preferred, familyNamespace))
                .thenComparing(item -> BuiltInRegistries.f_257033_.m_7981_(item).toString()));
        List<Output> out = new ArrayList<>();
        // The pinned piece always goes first, ahead of every ranked candidate.
        if (override != null) {
            out.add(new Output(override, units, kind));
        }
        for (Item item : ordered) {
            out.add(new Output(item, units, kind));
        }
        return List.copyOf(out);
    }

    private static int rank(Item item, List<String> preferred, String familyNamespace) {
        String namespace = BuiltInRegistries.f_257033_.m_7981_(item).m_135827_();
        int index = preferred.indexOf(namespace);
        // A preferred namespace outranks the family's own, even when the two are the same.
        if (index >= 0) {
            return index;
        }
        return namespace.equals(familyNamespace) ? preferred.size() : preferred.size() + 1;
    }
}
