/*
 * Builds the process coverage table from the currently loaded smithing recipes and writes it out
 * as text. rows() resolves each recipe through ProcessResolver.explain and records the profile,
 * how it was resolved, its visual and the role of each auxiliary ingredient. write() builds on
 * rows(), adding summary counts and the problems recorded by ProcessProfiles above a tab-separated
 * table.
 */
package com.selradex.immersivesmithing.work;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.recipe.AuxiliaryIngredient;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The coverage table you read before shipping a pack: which process handles each recipe,
 * how it was resolved, and which auxiliary goes to which socket.
 */
public final class ProcessReport {
    /**
     * One table line per recipe; auxiliary holds preformatted entries of the form "count x item ->
     * role", and visualShipped comes from shipped().
     */
    public record Row(
            ResourceLocation recipe, ResourceLocation output, ResourceLocation family, int units,
            ResourceLocation profile, ProcessResolver.Source source, ResourceLocation visual,
            boolean visualShipped, List<String> auxiliary) {
    }

    /**
     * Reads SmithingData.current() on every call, so the table reflects the latest reload; rows
     * are sorted by recipe id text, independent of recipe iteration order.
     */
    public static List<Row> rows() {
        List<Row> rows = new ArrayList<>();
        for (SmithingRecipe recipe : SmithingData.current().recipes()) {
            ProcessResolver.Resolution resolution = ProcessResolver.explain(recipe);
            ProcessProfile profile = resolution.profile();

            List<String> aux = new ArrayList<>();
            for (int i = 0; i < recipe.auxiliary().size(); i++) {
                AuxiliaryIngredient ingredient = recipe.auxiliary().get(i);
                ItemStack shown = ingredient.displayStack();
                // Equipment-consuming auxiliaries are labelled as the assimilated base; others
                // take the profile's socket at the same index, falling back to
                // ProcessResolver.socketFor once the index passes the profile's socket list. For a
                // profile with sockets [handle] and two auxiliaries, index 0 reads "socket handle"
                // and index 1 uses socketFor on the shown stack.
                String role = ingredient.consumesEquipment()
                        ? "assimilated base"
                        : "socket " + (i < profile.sockets().size() ? profile.sockets().get(i)
                                : ProcessResolver.socketFor(shown));
                aux.add(ingredient.count() + "x "
                        + (shown.m_41619_() ? "?" : BuiltInRegistries.f_257033_.m_7981_(shown.m_41720_()))
                        + " -> " + role);
            }

            rows.add(new Row(recipe.m_6423_(), BuiltInRegistries.f_257033_.m_7981_(recipe.resultItem()),
                    recipe.family(), recipe.metalUnits(), profile.id(), resolution.source(),
                    profile.visual(), shipped(profile.visual()), List.copyOf(aux)));
        }
        rows.sort(Comparator.comparing(row -> row.recipe.toString()));
        return rows;
    }

    /** Whether the mod ships a workpiece profile for this visual. */
    static boolean shipped(ResourceLocation visual) {
        // Probe the mod's own jar, not the pack.
        String path = "/assets/" + visual.m_135827_() + "/immersive_smithing/workpiece_profiles/"
                + visual.m_135815_() + ".json";
        // The leading slash makes Class.getResource resolve the path from the class path root
        // rather than from this class's package.
        return ImmersiveSmithing.class.getResource(path) != null;
    }

    /**
     * Write {@code immersive_smithing_process_report.txt} into {@code dir} and return its path.
     * Tab-separated so it opens cleanly in any spreadsheet.
     */
    public static Path write(Path dir) throws IOException {
        List<Row> rows = rows();

        List<String> lines = new ArrayList<>();
        lines.add("# Immersive Smithing process coverage");
        lines.add("recipes: " + rows.size());
        // TreeMap keeps the summary keys sorted, and Map.toString prints them as {KEY=count}.
        Map<String, Integer> bySource = new TreeMap<>();
        Map<String, Integer> byProfile = new TreeMap<>();
        for (Row row : rows) {
            bySource.merge(row.source.name(), 1, Integer::sum);
            byProfile.merge(row.profile.toString(), 1, Integer::sum);
        }
        lines.add("by resolution: " + bySource);
        lines.add("by profile: " + byProfile);
        // When problems exist this header line ends blank and each problem follows on its own
        // line, indented two spaces.
        lines.add("rejected profile files: " + (ProcessProfiles.problems().isEmpty() ? "none" : ""));
        ProcessProfiles.problems().forEach(problem -> lines.add("  " + problem));
        lines.add("");
        // Column order here must match the concatenation in the loop below.
        lines.add("recipe\toutput\tmaterial\tunits\tprocess\tresolved by\tvisual\tvisual shipped\tauxiliary");
        for (Row row : rows) {
            lines.add(row.recipe + "\t" + row.output + "\t" + row.family + "\t" + row.units + "\t"
                    + row.profile + "\t" + row.source.name().toLowerCase(Locale.ROOT) + "\t" + row.visual
                    + "\t" + (row.visualShipped ? "yes" : "fallback") + "\t"
                    + String.join("; ", row.auxiliary));
        }

        Files.createDirectories(dir);
        Path file = dir.resolve("immersive_smithing_process_report.txt");
        // With no open options the file is created or truncated, so each call replaces the
        // previous report.
        Files.write(file, lines, StandardCharsets.UTF_8);
        return file;
    }

    private ProcessReport() {}
}
