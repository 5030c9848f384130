package com.selradex.immersivesmithing.material;

import com.selradex.immersivesmithing.recipe.SmithingData;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * The per-stack bookkeeping that backs {@linkplain RecyclingValue recycling}.
 */
public final class RecyclingData {

    private static final String FAMILY = "RecyclingFamily";
    private static final String UNITS = "RecyclingUnits";

    /**
     * Record what disassembling this stack may return. {@code RecyclingUnits}
     * is an upper bound, applied by {@link #limit}.
     */
    public static void record(ItemStack output, ResourceLocation family, int units) {
        CompoundTag tag = output.m_41698_("immersive_smithing");
        tag.m_128359_(FAMILY, family.toString());
        // Negative unit counts are stored as 0.
        tag.m_128405_(UNITS, Math.max(0, units));
    }

    private static boolean hasRecord(ItemStack stack) {
        CompoundTag tag = stack.m_41737_("immersive_smithing");
        // Either key alone counts as a record, so a partly written tag still routes through limit.
        return tag != null && (tag.m_128441_(FAMILY) || tag.m_128441_(UNITS));
    }

    /**
     * What this stack may return, given any record: the value unchanged when
     * there is none, nothing when the recorded family differs, otherwise the
     * value capped at the recorded units.
     */
    static Optional<RecyclingValue> limit(ItemStack stack, RecyclingValue value) {
        if (!hasRecord(stack)) {
            return Optional.of(value);
        }
        CompoundTag tag = stack.m_41737_("immersive_smithing");
        // A stack recorded for another family yields nothing rather than falling back to its base
        // value.
        if (!value.family().toString().equals(tag.m_128461_(FAMILY))) {
            return Optional.empty();
        }
        // Example: base 9 with recorded 4 gives 4; recorded 12 gives 9. A negative stored value
        // gives 0.
        int units = Math.min(value.units(), Math.max(0, tag.m_128451_(UNITS)));
        return Optional.of(new RecyclingValue(value.family(), units, value.rule()));
    }

    /**
     * Inherit the materials used in a crafting grid onto its result.
     *
     * <p>Every grid input of the result's family contributes its units. The
     * inherited total is split across the {@code result} items and capped at
     * the result's base value.</p>
     *
     * <p>A no-op when {@code result} is empty, when no input carries a record,
     * or when the result has no base recycling value. Inputs of another family
     * never contribute.</p>
     */
    public static void inherit(ItemStack result, Container inputs) {
        if (result.m_41619_()) {
            return;
        }
        /* Only inherit when some input already carries a record. */
        boolean recorded = false;
        for (int slot = 0; slot < inputs.m_6643_(); slot++) {
            recorded |= hasRecord(inputs.m_8020_(slot));
        }
        if (!recorded) {
            return;
        }
        Optional<RecyclingValue> normal = MaterialResolver.baseRecyclingValue(result);
        if (normal.isEmpty()) {
            return;
        }
        RecyclingValue value = normal.get();
        // Summed as a long so that many large stacks cannot overflow an int.
        long total = 0;
        for (int slot = 0; slot < inputs.m_6643_(); slot++) {
            ItemStack stack = inputs.m_8020_(slot);
            if (stack.m_41619_()) {
                continue;
            }
            /*
             * A registered material counts by its stock units; anything else
             * by its recycling value.
             */
            MaterialRegistry.Entry stock = SmithingData.current().materials().lookup(stack.m_41720_());
            if (stock != null) {
                // A registered material of another family contributes nothing, and its recycling
                // value is not consulted.
                if (stock.family().equals(value.family())) {
                    total += stock.units();
                }
                continue;
            }
            Optional<RecyclingValue> recycling = MaterialResolver.recyclingValue(stack);
            if (recycling.isPresent() && recycling.get().family().equals(value.family())) {
                total += recycling.get().units();
            }
        }
        /* Units per result item, never above the base value. */
        int cap = (int) Math.min(value.units(), total / result.m_41613_());
        // Runs even when the total is 0, recording 0 units so the result recycles to nothing.
        record(result, value.family(), cap);
    }

    private RecyclingData() {
    }
}
