/*
 * Loads source recipe policy JSON files on each resource reload into an immutable map keyed by
 * file id, which the static preserves and reason lookups read. Files whose conditions fail are
 * left out, while malformed files are still recorded as preserving with an error reason, so a
 * broken pack file errs toward preservation. The map is swapped in whole after each reload, and
 * only then is SmithingData.markDirty called.
 */
package com.selradex.immersivesmithing.recipe;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selradex.immersivesmithing.ImmersiveSmithing;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;

public final class SourceRecipePolicies extends SimpleJsonResourceReloadListener {
    /**
     * Volatile and replaced as one whole immutable map, so lookups on other threads see either the
     * old set or the new one, never a partly built map.
     */
    private static volatile Map<ResourceLocation, Policy> policies = Map.of();
    private final ICondition.IContext context;

    public SourceRecipePolicies(final ICondition.IContext context) {
        super(new Gson(), "immersive_smithing/recipe_policies");
        this.context = context;
    }

    @Override
    protected void m_5787_(final Map<ResourceLocation, JsonElement> files,
                         final ResourceManager resources,
                         final ProfilerFiller profiler) {
        final Map<ResourceLocation, Policy> next = new TreeMap<>();
        // Copying the incoming files into a TreeMap processes them in sorted id order, so error
        // logs come out in a stable order on every reload.
        for (final Map.Entry<ResourceLocation, JsonElement> file :
                new TreeMap<>(files).entrySet()) {
            try {
                final JsonObject json = GsonHelper.m_13918_(file.getValue(), "source recipe policy");
                // A file whose conditions are not met gets no entry at all, so preserves returns
                // false and reason reports no source policy for its id.
                if (!CraftingHelper.processConditions(json, "conditions", this.context)) {
                    continue;
                }

                final String operation = GsonHelper.m_13906_(json, "operation");
                // Only these exact lowercase strings are accepted; for example operation "Native"
                // throws here and lands in the catch below.
                if (!operation.equals("native") && !operation.equals("forge")) {
                    throw new IllegalArgumentException("operation must be native or forge");
                }

                next.put(file.getKey(), new Policy(
                        operation.equals("native"),
                        GsonHelper.m_13851_(json, "reason", "pack source-recipe policy")));
            } catch (final RuntimeException e) {
                // Any runtime failure, including a missing operation, still records a preserving
                // policy; operation "vanilla" gives reason "invalid pack policy: operation must be
                // native or forge".
                next.put(file.getKey(), new Policy(true, "invalid pack policy: " + e.getMessage()));
                ImmersiveSmithing.LOGGER.error(
                        "Invalid source recipe policy {}: {}", file.getKey(), e.getMessage());
            }
        }

        // Published only after every file is handled, and markDirty follows so anything it
        // triggers sees the new map.
        policies = Map.copyOf(next);
        SmithingData.markDirty();
    }

    /**
     * True only for an id whose file said native or failed to parse; unknown ids and forge
     * policies give false.
     */
    public static boolean preserves(final ResourceLocation source) {
        final Policy policy = policies.get(source);
        return policy != null && policy.preserve();
    }

    public static String reason(final ResourceLocation source) {
        final Policy policy = policies.get(source);
        return policy == null ? "no source policy" : policy.reason();
    }

    public record Policy(boolean preserve, String reason) {
    }
}
