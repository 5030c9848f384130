/*
 * Grades of a smithed piece, ordered from worst to best. of maps a 0..100 score to a grade by
 * fixed thresholds, and displayName builds a translation key from the lower-cased constant name.
 */
package com.selradex.immersivesmithing.quality;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * The grade of a smithed piece, worst first. The ordinal travels as the grade in work events.
 */
public enum SmithingQuality {
    FAULTY,
    CRUDE,
    STANDARD,
    FINE,
    MASTERWORK;

    /** Lowest score of each grade above crude. */
    static final int STANDARD_FROM = 40;
    static final int FINE_FROM = 70;
    static final int MASTERWORK_FROM = 90;

    /** The grade of a score from 0 to 100; the neutral 50 is standard. */
    static SmithingQuality of(int score) {
        // Thresholds are checked highest first: below 40 is crude, 40 to 69 standard, 70 to 89
        // fine, and 90 up masterwork. FAULTY is never returned here.
        if (score >= MASTERWORK_FROM) {
            return MASTERWORK;
        }
        if (score >= FINE_FROM) {
            return FINE;
        }
        return score >= STANDARD_FROM ? STANDARD : CRUDE;
    }

    public Component displayName() {
        return Component.m_237115_("quality.immersive_smithing." + name().toLowerCase(Locale.ROOT));
    }
}
