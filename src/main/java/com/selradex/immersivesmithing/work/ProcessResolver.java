package com.selradex.immersivesmithing.work;

import com.selradex.immersivesmithing.minigame.EquipmentClassifier;
import com.selradex.immersivesmithing.recipe.AuxiliaryIngredient;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.Tags;

import org.jetbrains.annotations.Nullable;

/**
 * Profile resolution precedence: explicit =&gt; pattern =&gt; classification =&gt; fallback.
 * An explicit profile wins even when its pattern disagrees; a pattern wins over a class
 * classification. A generic fallback covers recipes that resolve to nothing.
 *
 * <p>Also holds the material thermal profiles and the work scaling.</p>
 */
public final class ProcessResolver {

    /** Where a resolution came from. */
    public enum Source { EXPLICIT, PATTERN, CLASSIFIER, FALLBACK, UNKNOWN_EXPLICIT }

    public record Resolution(ProcessProfile profile, Source source) {}

    /** material family -&gt; thermal profile */
    private static volatile Map<ResourceLocation, ThermalProfile> materialThermals = Map.of();

    private ProcessResolver() {}

    public static ProcessProfile resolve(SmithingRecipe recipe) {
        return explain(recipe).profile();
    }

    /**
     * An explicit id that names no known profile does not fail here. Resolution falls through to
     * pattern, class and fallback, and is tagged UNKNOWN_EXPLICIT so callers can tell the id went
     * unmatched.
     */
    public static Resolution explain(SmithingRecipe recipe) {
        ResourceLocation explicit = recipe.processProfile();
        boolean unknown = false;
        if (explicit != null) {
            ProcessProfile p = ProcessProfiles.find(explicit);
            if (p != null) return new Resolution(p, Source.EXPLICIT);
            unknown = true;
        }
        ProcessProfile byPattern = ProcessProfiles.forPattern(recipe.anvilPattern());
        if (byPattern != null)
            return new Resolution(byPattern, unknown ? Source.UNKNOWN_EXPLICIT : Source.PATTERN);
        // The classifier's result is looked up as a pattern, so a class only resolves if some
        // profile is registered for that pattern.
        ProcessProfile byClass = ProcessProfiles.forPattern(
                EquipmentClassifier.classify(recipe.result()));
        if (byClass != null)
            return new Resolution(byClass, unknown ? Source.UNKNOWN_EXPLICIT : Source.CLASSIFIER);
        return new Resolution(ProcessProfiles.generic(),
                unknown ? Source.UNKNOWN_EXPLICIT : Source.FALLBACK);
    }

    /**
     * Resolution for legacy pieces: only the pattern and the target matter.
     */
    public static ProcessProfile forLegacy(@Nullable ResourceLocation pattern, ItemStack target) {
        ProcessProfile p = ProcessProfiles.forPattern(pattern);
        // An empty target skips classification and goes straight to the generic profile.
        if (p == null && !target.m_41619_())
            p = ProcessProfiles.forPattern(EquipmentClassifier.classify(target));
        return p != null ? p : ProcessProfiles.generic();
    }

    // --- thermal ----------------------------------------------------------------------

    /**
     * Data-driven material thermals first, then the profile's own thermals, then the default.
     */
    public static ThermalProfile thermal(@Nullable ResourceLocation family, ProcessProfile profile) {
        ThermalProfile material = family == null ? null : materialThermals.get(family);
        if (material != null) return material;
        return profile.heat() != null ? profile.heat() : ThermalProfile.DEFAULT;
    }

    public static void installMaterialThermals(Map<ResourceLocation, ThermalProfile> thermals) {
        // Copies before wrapping, so later edits to the caller's map never show through. The
        // volatile field swap publishes the whole new map at once.
        materialThermals = Collections.unmodifiableMap(new HashMap<>(thermals));
    }

    public static Map<ResourceLocation, ThermalProfile> materialThermals() {
        return materialThermals;
    }

    // --- scale --------------------------------------------------------------------------

    /**
     * Work scale (fixed-point, 1000 = 1.0) from the recipe's metal count: sqrt(units / 18).
     */
    public static int workScale(int metalUnits) {
        // Examples: 18 units gives 1.0, which is 1000. 8 units gives about 0.667, clamped to 700.
        // 72 units gives 2.0, clamped to 1600. Zero or negative counts are treated as 1 and end at
        // 700.
        double scale = Math.sqrt(Math.max(1, metalUnits) / 18.0);
        // clamped to 0.7..1.6
        return (int) Math.round(1000 * Math.max(0.7, Math.min(1.6, scale)));
    }

    // --- sockets ------------------------------------------------------------------------

    /**
     * The socket list a fresh state is born with. The aux roles are claimed in order from the
     * escrow; roles paid with the equipment itself bind no socket.
     */
    public static List<ProcessState.Socket> sockets(
            SmithingRecipe recipe, List<ItemStack> escrow, ProcessProfile profile) {
        // a shared pool, not per-role sinks: stacks matching several roles are split across
        // them in order
        int[] left = escrow.stream().mapToInt(ItemStack::m_41613_).toArray();
        // Roles run in recipe order, so an earlier role takes matching items before a later one
        // sees them.
        List<ProcessState.Socket> out = new ArrayList<>();
        List<AuxiliaryIngredient> roles = recipe.auxiliary();
        for (int r = 0; r < roles.size(); r++) {
            AuxiliaryIngredient role = roles.get(r);
            int need = role.count();
            List<ItemStack> bound = new ArrayList<>();
            for (int i = 0; i < escrow.size() && need > 0; i++) {
                ItemStack stack = escrow.get(i);
                if (left[i] <= 0 || !role.ingredient().test(stack)) continue;
                int amount = Math.min(left[i], need);
                left[i] -= amount;
                need -= amount;
                // Roles paid with the equipment still draw down the shared pool, so later roles
                // cannot claim those items, but they bind no stack.
                if (!role.consumesEquipment()) bound.add(stack.m_255036_(amount));
            }
            // A role that found no matching items gets no socket, even if its count was not met.
            if (role.consumesEquipment() || bound.isEmpty()) continue;
            // r counts skipped roles too, so profile socket names stay aligned with recipe role
            // positions.
            String name = r < profile.sockets().size()
                    ? profile.sockets().get(r) : socketFor(bound.get(0));
            // 8-stack cap: stacks from the 8th on merge into a matching last stack, then the
            // list is cut to 8
            if (bound.size() > ProcessState.MAX_STACKS_PER_SOCKET) {
                // The first 7 stacks are kept as they are. Each later stack grows the last kept
                // stack when it is the same item with the same tags, and is appended otherwise.
                List<ItemStack> merged = new ArrayList<>(bound.subList(0, 7));
                for (ItemStack extra : bound.subList(7, bound.size())) {
                    ItemStack last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
                    if (last != null && ItemStack.m_150942_(last, extra)) last.m_41769_(extra.m_41613_());
                    else merged.add(extra);
                }
                bound = merged.subList(0, Math.min(merged.size(), ProcessState.MAX_STACKS_PER_SOCKET));
            }
            // At most 8 sockets. Roles past that are dropped, but the items they matched have
            // already been taken from the pool.
            if (out.size() < ProcessProfile.MAX_SOCKETS)
                out.add(new ProcessState.Socket(name, List.copyOf(bound), false));
        }
        return out;
    }

    /** Heuristic socket label for a stack without a configured role. */
    public static String socketFor(ItemStack stack) {
        // The first matching tag wins, so the order of these checks decides the label for items
        // carrying several tags.
        if (stack.m_204117_(Tags.Items.RODS_WOODEN)) return "haft";
        if (stack.m_204117_(ItemTags.f_13168_) || stack.m_204117_(ItemTags.f_13182_)) return "backing";
        if (stack.m_204117_(Tags.Items.LEATHER)) return "strap";
        if (stack.m_204117_(Tags.Items.STRING)) return "string";
        if (stack.m_204117_(Tags.Items.GEMS)) return "inlay";
        if (stack.m_204117_(Tags.Items.INGOTS) || stack.m_204117_(Tags.Items.NUGGETS)) return "fitting";
        return "component";
    }
}
