package com.selradex.immersivesmithing.work;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.util.GsonHelper;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * The heat bands one smithable item is measured against, as basis points of
 * {@link #SCALE}, plus cooling and heating multipliers in thousandths.
 */
public record ThermalProfile(int workableMin, int workableMax, int optimalMin, int optimalMax,
                             int cooling, int heating) {

    /** Band fractions are stored as basis points of this. */
    public static final int SCALE = 10_000;

    /** The default range, also used when saved data is malformed. */
    public static final ThermalProfile DEFAULT =
            new ThermalProfile(4500, 8000, 5800, 7200, 1000, 1000);

    /**
     * Every instance passes the same checks, so band widths are positive and the divisions in
     * ThermalRules never see a zero width.
     */
    public ThermalProfile {
        String problem = problem(workableMin, workableMax, optimalMin, optimalMax, cooling, heating);
        if (problem != null) throw new IllegalArgumentException(problem);
    }

    @Nullable
    private static String problem(int wMin, int wMax, int oMin, int oMax, int cooling, int heating) {
        if (wMin < 0 || wMax > SCALE) return "heat bands must lie within 0..1";
        // The strict ordering keeps each band non-empty, e.g. optimalMin - workableMin is at least
        // 1.
        if (wMin >= oMin || oMin >= oMax || oMax >= wMax)
            return "heat bands must be ordered workable_min < optimal_min < optimal_max < workable_max";
        // 200 basis points is 0.02 of SCALE.
        if (oMax - oMin < 200) return "the optimal band must be at least 0.02 wide";
        // Multipliers are thousandths, so 100 is 0.1 and 10_000 (equal to SCALE) is 10.
        if (cooling < 100 || cooling > SCALE) return "cooling must be between 0.1 and 10";
        if (heating < 100 || heating > SCALE) return "heating must be between 0.1 and 10";
        return null;
    }

    /**
     * Parses a JSON object, falling back to {@code base} for each missing field.
     */
    public static ThermalProfile fromJson(JsonObject json, ThermalProfile base) {
        int wMin = band(json, "workable_min", base.workableMin);
        int wMax = band(json, "workable_max", base.workableMax);
        int oMin = band(json, "optimal_min", base.optimalMin);
        int oMax = band(json, "optimal_max", base.optimalMax);
        int cooling = multiplier(json, "cooling", base.cooling);
        int heating = multiplier(json, "heating", base.heating);
        // Checked here as well, so a file mixing its own fields with base values fails as a JSON
        // error rather than an IllegalArgumentException.
        String problem = problem(wMin, wMax, oMin, oMax, cooling, heating);
        if (problem != null) throw new JsonParseException(problem);
        return new ThermalProfile(wMin, wMax, oMin, oMax, cooling, heating);
    }

    private static int band(JsonObject json, String key, int fallback) {
        if (!json.has(key)) return fallback;
        float value = GsonHelper.m_13915_(json, key);
        if (!Float.isFinite(value) || value < 0f || value > 1f)
            throw new JsonParseException(key + " must be a number from 0 to 1");
        // A band of 0.45 becomes 4500.
        return Math.round(value * SCALE);
    }

    private static int multiplier(JsonObject json, String key, int fallback) {
        if (!json.has(key)) return fallback;
        float value = GsonHelper.m_13915_(json, key);
        if (!Float.isFinite(value) || value < 0.1f || value > 10f)
            throw new JsonParseException(key + " must be a number from 0.1 to 10");
        // A multiplier of 1.5 becomes 1500.
        return Math.round(value * 1_000f);
    }

    /**
     * Stored as one int array: workable min, optimal min, optimal max,
     * workable max, cooling, heating.
     */
    public net.minecraft.nbt.CompoundTag save() {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        // The array order (optimal values in the middle) differs from the constructor order; load
        // maps index 3 back to workableMax.
        tag.m_128385_("Bands", new int[]{workableMin, optimalMin, optimalMax, workableMax,
                cooling, heating});
        return tag;
    }

    /**
     * Falls back to {@link #DEFAULT} on anything malformed instead of throwing.
     */
    public static ThermalProfile load(net.minecraft.nbt.CompoundTag tag) {
        int[] bands = tag.m_128465_("Bands");
        // Any array not of length 6, including an empty one, gives DEFAULT.
        if (bands.length != 6) return DEFAULT;
        String problem = problem(bands[0], bands[3], bands[1], bands[2], bands[4], bands[5]);
        if (problem != null) return DEFAULT;
        return new ThermalProfile(bands[0], bands[3], bands[1], bands[2], bands[4], bands[5]);
    }

    /** Named band a heat reading falls into. */
    public enum HeatBand {
        COLD, WARM, IDEAL, HOT, OVERHEATED, BURNING;

        public String key() {
            // Locale.ROOT keeps the key independent of the default locale.
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public HeatBand band(int heat) {
        if (heat < workableMin) return HeatBand.COLD;
        if (heat < optimalMin) return HeatBand.WARM;
        // The optimal bounds are inclusive in IDEAL, and workableMax is inclusive in HOT.
        if (heat <= optimalMax) return HeatBand.IDEAL;
        if (heat <= workableMax) return HeatBand.HOT;
        // Burning uses the fixed 9_500 threshold, not the profile, so a high workableMax can skip
        // OVERHEATED.
        return heat >= ThermalRules.BURN_THRESHOLD ? HeatBand.BURNING : HeatBand.OVERHEATED;
    }

    public boolean workable(int heat) {
        // There is no upper bound: OVERHEATED and BURNING readings still count as workable.
        return heat >= workableMin;
    }

    /** Center of the optimal band. */
    public int optimalMid() {
        // Integer division rounds down, e.g. 5800 and 7200 give 6500.
        return (optimalMin + optimalMax) / 2;
    }

    /** Basis points to a 0..1 fraction, clamped. */
    public static float fraction(int heat) {
        return Mth.m_14036_(heat / (float) SCALE, 0f, 1f);
    }
}
