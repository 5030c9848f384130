/*
 * Loads JSON coverage override files during a resource reload and turns each policy entry into an
 * ordered list of target-to-policy rules that the static lookups then read. Files are read in
 * sorted id order, and a file is skipped when its conditions fail or it is malformed. Each item
 * string becomes one rule, and a leading # marks a tag. A finished reload replaces the rule list
 * and the tested-version map, then marks smithing data dirty so it is rebuilt against the new
 * rules.
 */
package com.selradex.immersivesmithing.compat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.recipe.SmithingData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;

import org.jetbrains.annotations.Nullable;

/**
 * Data-driven coverage overrides ({@code immersive_smithing/coverage/*.json}). Each policy maps item ids or
 * tags to a {@link CoverageDisposition}, optionally naming a {@code state_of} item. Reloading marks the
 * smithing data dirty.
 */
public final class CoveragePolicies extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * stateOf is null when the JSON policy has no state_of field.
     */
    public record Policy(CoverageDisposition disposition, String reason, @Nullable ResourceLocation stateOf) {}

    /**
     * Pairs one raw target string, either an item id or a tag id prefixed with #, with the policy
     * it came from. Rules keep file order, then policy order, then item order.
     */
    private record Rule(String target, Policy policy) {}

    /**
     * Replaced whole on each reload rather than mutated, so a reader iterating it sees either the
     * old or the new immutable list.
     */
    private static volatile List<Rule> rules = List.of();
    /**
     * Maps a mod id to its tested version, taken from files that give both fields. A later file in
     * id order overwrites an earlier one for the same mod.
     */
    private static volatile Map<String, String> testedVersions = Map.of();

    /**
     * Passed to condition processing so each file's "conditions" block is evaluated against the
     * current reload.
     */
    private final ICondition.IContext context;

    public CoveragePolicies(ICondition.IContext context) {
        super(GSON, "immersive_smithing/coverage");
        this.context = context;
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        List<Rule> list = new ArrayList<>();
        Map<String, String> versions = new TreeMap<>();
        // Copying into a TreeMap sorts files by resource id, which fixes rule order and therefore
        // which rule wins in policy and all.
        for (var entry : new TreeMap<>(files).entrySet()) {
            try {
                JsonObject json = GsonHelper.m_13918_(entry.getValue(), "coverage policy");
                // A file whose conditions are not met adds neither rules nor a tested version.
                if (!CraftingHelper.processConditions(json, "conditions", context)) {
                    continue;
                }
                if (json.has("mod") && json.has("tested_version")) {
                    versions.put(GsonHelper.m_13906_(json, "mod"), GsonHelper.m_13906_(json, "tested_version"));
                }
                for (JsonElement e : GsonHelper.m_13933_(json, "policies")) {
                    JsonObject p = GsonHelper.m_13918_(e, "policy");
                    // An unknown disposition throws, and the catch below skips the remaining
                    // policies of this file. Rules already added from its earlier policies stay in
                    // the list.
                    Policy policy = new Policy(
                            CoverageDisposition.byId(GsonHelper.m_13906_(p, "disposition")),
                            GsonHelper.m_13906_(p, "reason"),
                            p.has("state_of") ? new ResourceLocation(GsonHelper.m_13906_(p, "state_of")) : null);
                    for (JsonElement item : GsonHelper.m_13933_(p, "items")) {
                        String target = item.getAsString();
                        // Tag targets whose id does not parse are skipped.
                        if (target.startsWith("#") && ResourceLocation.m_135820_(target.substring(1)) == null) {
                            ImmersiveSmithing.LOGGER.error("Skipping invalid tag target {} in coverage policy {}", target, entry.getKey());
                            continue;
                        }
                        list.add(new Rule(target, policy));
                    }
                }
            } catch (RuntimeException e) {
                ImmersiveSmithing.LOGGER.error("Skipping malformed coverage policy {}: {}", entry.getKey(), e.getMessage());
            }
        }
        // Both fields are published only after every file has been processed, so lookups never see
        // a half-built rule set.
        rules = List.copyOf(list);
        testedVersions = Map.copyOf(versions);
        // Marked dirty because smithing data built earlier may depend on the rules that were just
        // replaced.
        SmithingData.markDirty();
    }

    /** Policy for an item (item-id rule first, then the first matching tag rule), or empty. */
    public static Optional<Policy> policy(Item item) {
        // Scans all rules once. The first exact-id match returns at once, while only the first
        // matching tag is kept as a fallback. Example: with rules [#ex:tools, ex:axe], item ex:axe
        // gets the second rule's policy.
        String id = BuiltInRegistries.f_257033_.m_7981_(item).toString();
        Policy byTag = null;
        for (Rule rule : rules) {
            if (rule.target.equals(id)) {
                return Optional.of(rule.policy);
            }
            if (byTag == null && rule.target.startsWith("#")
                    && item.m_204114_().m_203656_(ItemTags.create(new ResourceLocation(rule.target.substring(1))))) {
                byTag = rule.policy;
            }
        }
        return Optional.ofNullable(byTag);
    }

    /** All resolvable policies by item; the first rule naming an item wins. */
    public static Map<Item, Policy> all() {
        // LinkedHashMap keeps the order in which items were first reached. putIfAbsent makes the
        // earliest rule in list order win, so, unlike policy, an earlier tag rule beats a later id
        // rule for the same item.
        Map<Item, Policy> out = new LinkedHashMap<>();
        for (Rule rule : rules) {
            if (rule.target.startsWith("#")) {
                // A tag the registry has no set for adds nothing.
                BuiltInRegistries.f_257033_.m_203431_(ItemTags.create(new ResourceLocation(rule.target.substring(1)))).ifPresent(set ->
                        set.m_203614_().map(Holder::m_203334_).forEach(i -> out.putIfAbsent(i, rule.policy)));
            } else {
                ResourceLocation id = ResourceLocation.m_135820_(rule.target);
                // Ids that do not parse or are not registered are skipped rather than resolving to
                // some other item.
                if (id != null && BuiltInRegistries.f_257033_.m_7804_(id)) {
                    out.putIfAbsent(BuiltInRegistries.f_257033_.m_7745_(id), rule.policy);
                }
            }
        }
        return out;
    }

    /**
     * Returns the immutable map from the last reload, which is empty before the first one.
     */
    public static Map<String, String> testedVersions() {
        return testedVersions;
    }
}
