/*
 * Turns a piece's stored scores into the durability and efficacy multipliers, with every bound
 * read from the server config. Each public method checks the faulty flag first and only then sends
 * its score through scale, which reads the config on every call, so changed values apply at once.
 */
package com.selradex.immersivesmithing.quality;

import com.selradex.immersivesmithing.config.ServerConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Turns scores into the multipliers quality applies. A score maps linearly from the configured
 * minimum (0) to maximum (100), so 50 gives the midpoint; a faulty piece takes the faulty
 * multipliers whatever its scores.
 */
public final class QualityCalculator {

    public static double durabilityMultiplier(QualityData quality) {
        return quality.faulty() ? ServerConfig.get(ServerConfig.FAULTY_DURABILITY_MULTIPLIER)
                : scale(quality.forgeScore(), ServerConfig.MINIMUM_DURABILITY_MULTIPLIER,
                        ServerConfig.MAXIMUM_DURABILITY_MULTIPLIER);
    }

    public static double efficacyMultiplier(QualityData quality) {
        return quality.faulty() ? ServerConfig.get(ServerConfig.FAULTY_EFFICACY_MULTIPLIER)
                : scale(quality.anvilScore(), ServerConfig.MINIMUM_EFFICACY_MULTIPLIER,
                        ServerConfig.MAXIMUM_EFFICACY_MULTIPLIER);
    }

    /**
     * Clamps the score to 0..100 before interpolating, so out-of-range scores give exactly min or
     * max. For example, min 0.5, max 1.5 and score 75 give 0.5 + 1.0 * 75 / 100 = 1.25. If max is
     * set below min, the multiplier falls as the score rises.
     */
    private static double scale(int score, ForgeConfigSpec.DoubleValue min, ForgeConfigSpec.DoubleValue max) {
        final double low = ServerConfig.get(min);
        return low + (ServerConfig.get(max) - low) * Math.max(0, Math.min(100, score)) / 100.0;
    }

    private QualityCalculator() {
    }
}
