/*
 * Holds one piece's forge score, anvil score and faulty flag, read from and written to a sub-tag
 * of an item stack. get builds an instance only when both scores are present and clamps them into
 * 0..100. apply writes the fields back and then restarts wear counting through QualityHooks, so
 * damage taken before the stamp is not rescaled. The grade methods map scores to SmithingQuality,
 * with faulty always overriding, and the with- methods return copies that differ in one score.
 */
package com.selradex.immersivesmithing.quality;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * The quality stamped on a finished piece: the forge score (durability), the anvil score
 * (efficacy), each 0 to 100, and whether the piece is faulty. Kept in the stack's
 * {@code immersive_smithing} tag.
 */
public record QualityData(int forgeScore, int anvilScore, boolean faulty) {

    private static final String FORGE = "ForgeScore";
    private static final String ANVIL = "AnvilScore";
    private static final String FAULTY = "Faulty";

    public static Optional<QualityData> get(ItemStack stack) {
        final CompoundTag tag = stack.m_41737_("immersive_smithing");
        // 99 = any numeric tag type
        if (tag == null || !tag.m_128425_(FORGE, 99) || !tag.m_128425_(ANVIL, 99)) {
            return Optional.empty();
        }
        // Clamping happens only on read, so a stored 150 comes back as 100.
        return Optional.of(new QualityData(clamp(tag.m_128451_(FORGE)), clamp(tag.m_128451_(ANVIL)),
                tag.m_128471_(FAULTY)));
    }

    /** Writes this quality onto the stack, replacing any earlier one. */
    public void apply(ItemStack stack) {
        final CompoundTag tag = stack.m_41698_("immersive_smithing");
        tag.m_128405_(FORGE, forgeScore);
        tag.m_128405_(ANVIL, anvilScore);
        tag.m_128379_(FAULTY, faulty);
        // Wear counted from here on is scaled by this quality.
        QualityHooks.resetWear(stack);
    }

    /** The piece's grade: faulty, else the grade of the mean of both scores. */
    public SmithingQuality quality() {
        // Integer division floors the mean, so a grade boundary can be missed by half a point:
        // scores 89 and 90 give 89, which is fine rather than masterwork.
        return faulty ? SmithingQuality.FAULTY : SmithingQuality.of((forgeScore + anvilScore) / 2);
    }

    public SmithingQuality durabilityQuality() {
        return faulty ? SmithingQuality.FAULTY : SmithingQuality.of(forgeScore);
    }

    public SmithingQuality efficacyQuality() {
        return faulty ? SmithingQuality.FAULTY : SmithingQuality.of(anvilScore);
    }

    /**
     * The copy does not clamp: withForgeScore(150) holds 150 and scales through
     * QualityCalculator's own clamp until it is written and read back through get.
     */
    public QualityData withForgeScore(int score) {
        return new QualityData(score, anvilScore, faulty);
    }

    public QualityData withAnvilScore(int score) {
        return new QualityData(forgeScore, score, faulty);
    }

    private static int clamp(int score) {
        return Math.max(0, Math.min(100, score));
    }
}
