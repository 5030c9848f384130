package com.selradex.immersivesmithing.quality;

import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.compat.Integrations;
import com.selradex.immersivesmithing.compat.epicknights.ExternalWorkflow;
import com.selradex.immersivesmithing.minigame.EquipmentClassifier;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.registry.ModRecipeTypes;
import com.selradex.immersivesmithing.registry.ModTags;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Decides whether an item stack can carry smithing quality.
 *
 * <p>Items produced by a smithing recipe qualify through {@link EquipmentClassifier#isCandidate};
 * other items need the quality-eligible tag, durability and an enabled integration for their
 * namespace.</p>
 */
public final class QualityEligibility {

    /** Neutral midpoint score. */
    public static final int NEUTRAL_SCORE = 50;

    public static boolean canCarryQuality(ItemStack stack) {
        // Uses the shared smithing data to find a recipe that produces this item.
        return canCarryQuality(stack, !SmithingData.current().recipesProducing(stack.m_41720_()).isEmpty());
    }

    /** On the client, looks for a producing smithing recipe in the level's recipe manager. */
    public static boolean canCarryQuality(ItemStack stack, Level level) {
        // Non-client levels fall back to the shared smithing data.
        if (!level.f_46443_) {
            return canCarryQuality(stack);
        }
        final boolean forgeProduct = level.m_7465_().m_44013_(
                ModRecipeTypes.SMITHING.get()).stream()
                .anyMatch(recipe -> recipe.resultItem() == stack.m_41720_());
        return canCarryQuality(stack, forgeProduct);
    }

    private static boolean canCarryQuality(ItemStack stack, boolean hasForgeRecipe) {
        // Only non-empty, unstackable items that are neither excluded nor claimed by the external
        // workflow qualify.
        if (stack.m_41619_() || stack.m_41741_() != 1
                || ImmersiveSmithingAPI.isExcluded(stack)
                || ExternalWorkflow.owns(stack)) {
            return false;
        }
        // This tag vetoes even items that a smithing recipe produces.
        if (stack.m_204117_(ModTags.NON_SMITHABLE_EQUIPMENT)) {
            return false;
        }
        // Recipe products skip the tag, durability and integration checks, and the classifier
        // alone decides.
        if (hasForgeRecipe) {
            return EquipmentClassifier.isCandidate(stack);
        }
        if (stack.m_204117_(ModTags.QUALITY_ELIGIBLE) && stack.m_41763_()) {
            // The namespace of the item's registry id must belong to an enabled integration.
            return Integrations.enabled(BuiltInRegistries.f_257033_
                    .m_7981_(stack.m_41720_()).m_135827_());
        }
        return false;
    }

    public static QualityData neutral() {
        return new QualityData(NEUTRAL_SCORE, NEUTRAL_SCORE, false);
    }

    private QualityEligibility() {}
}
