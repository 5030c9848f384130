/*
 * Parses one material JSON object into an immutable record of display, melting, source, casting
 * and thermal settings; MaterialRegistry.build later expands each source rule into items. fromJson
 * fills defaults for optional keys and validates melt_multiplier, source units and source ids as
 * it reads, so one bad value throws and the whole file fails. Tint parsing is left to a helper,
 * and thermal parsing to ThermalProfile.fromJson with ThermalProfile.DEFAULT as its base.
 */
package com.selradex.immersivesmithing.material;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selradex.immersivesmithing.work.ThermalProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * One material family as a data pack file ({@code data/<ns>/immersive_smithing/materials/*.json})
 * or an API provider gives it, before its tags are expanded into items.
 *
 * <p>Each source names an item ({@code minecraft:iron_ingot}) or a tag
 * ({@code #forge:ingots/iron}) and the units one such item holds; that text is kept as the
 * source's rule.</p>
 */
public record MaterialDefinition(ResourceLocation family, Component displayName, int tint,
                                 boolean requiresIgnition, @Nullable TagKey<Item> requiredFuelTag,
                                 float meltMultiplier, MaterialFamily.UpgradePolicy upgradePolicy,
                                 List<Source> sources, @Nullable Casting casting,
                                 @Nullable ThermalProfile thermal) {

    /** An item id or a {@code #tag}, worth {@code units} per item. */
    public record Source(String rule, int units) {
    }

    /** Whether the family may be cast, and the ingot and nugget to prefer when it is. */
    public record Casting(boolean enabled, @Nullable ResourceLocation ingot, @Nullable ResourceLocation nugget) {
    }

    /**
     * Reads a material file. The family id defaults to the file id; the display name to the key
     * {@code material.<ns>.<path>}.
     */
    public static MaterialDefinition fromJson(ResourceLocation file, JsonObject json) {
        // With no "family" key, the file id is the family: a file mymod:bronze gives the family
        // mymod:bronze.
        final ResourceLocation family = new ResourceLocation(GsonHelper.m_13851_(json, "family", file.toString()));
        // For family minecraft:iron the default name is "material.minecraft.iron".
        final String name = GsonHelper.m_13851_(json, "name",
                "material." + family.m_135827_() + "." + family.m_135815_());
        final float melt = GsonHelper.m_13820_(json, "melt_multiplier", 1.0F);
        // The negated comparison also rejects NaN, since any comparison with NaN is false;
        // isFinite rejects infinity. So 0.5 passes, while 0, -1 and NaN throw.
        if (!(melt > 0F) || !Float.isFinite(melt)) {
            throw new JsonParseException("melt_multiplier must be a positive number");
        }
        final List<Source> sources = new ArrayList<>();
        // Sources keep file order, which MaterialRegistry.build relies on: within a family the
        // first source listing an item sets its worth.
        for (JsonElement element : GsonHelper.m_13933_(json, "sources")) {
            final JsonObject source = GsonHelper.m_13918_(element, "source");
            final int units = GsonHelper.m_13927_(source, "units");
            // Zero or negative units throw, and the Loader then drops the whole file rather than
            // just this source.
            if (units <= 0) {
                throw new JsonParseException("source units must be positive");
            }
            final String item = GsonHelper.m_13906_(source, "item");
            // A malformed id fails here, with its file, rather than when the registry is built.
            new ResourceLocation(item.startsWith("#") ? item.substring(1) : item);
            // The rule keeps its leading '#', which is how MaterialRegistry tells a tag from an
            // item id.
            sources.add(new Source(item, units));
        }
        // Stays null when the file has no "casting" object, and that null is what
        // MaterialRegistry.build passes to CastOutputs.resolve.
        Casting casting = null;
        if (json.has("casting")) {
            final JsonObject cast = GsonHelper.m_13930_(json, "casting");
            casting = new Casting(GsonHelper.m_13855_(cast, "enabled", true),
                    cast.has("ingot") ? new ResourceLocation(GsonHelper.m_13906_(cast, "ingot")) : null,
                    cast.has("nugget") ? new ResourceLocation(GsonHelper.m_13906_(cast, "nugget")) : null);
        }
        // An empty fuel_tag leaves requiredFuelTag null; the '#' prefix is optional, so
        // "#forge:coal" and "forge:coal" name the same tag.
        final String fuel = GsonHelper.m_13851_(json, "fuel_tag", "");
        // The copied source list cannot be changed through the record, and an unknown
        // upgrade_policy throws from UpgradePolicy.byId.
        return new MaterialDefinition(family, Component.m_237115_(name), tint(json),
                GsonHelper.m_13855_(json, "requires_ignition", false),
                fuel.isEmpty() ? null : ItemTags.create(new ResourceLocation(fuel.startsWith("#") ? fuel.substring(1) : fuel)),
                melt, MaterialFamily.UpgradePolicy.byId(GsonHelper.m_13851_(json, "upgrade_policy", "forge")),
                List.copyOf(sources), casting,
                json.has("thermal") ? ThermalProfile.fromJson(GsonHelper.m_13930_(json, "thermal"), ThermalProfile.DEFAULT) : null);
    }

    /** A tint is a number or a {@code "#RRGGBB"} string; white when absent. */
    private static int tint(JsonObject json) {
        // With no "tint" key the tint is white.
        if (!json.has("tint")) {
            return 0xFFFFFF;
        }
        final JsonElement tint = json.get("tint");
        if (tint.isJsonPrimitive() && tint.getAsJsonPrimitive().isNumber()) {
            // The mask keeps only the low 24 bits, so 0xFF112233 becomes 0x112233 and any alpha
            // byte is dropped.
            return tint.getAsInt() & 0xFFFFFF;
        }
        final String text = GsonHelper.m_13805_(tint, "tint");
        try {
            // "#FF8800" and "ff8800" both give 0xFF8800; a non-hex string such as "red" throws a
            // JsonParseException that names the text.
            return Integer.parseInt(text.startsWith("#") ? text.substring(1) : text, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            throw new JsonParseException("tint must be a number or #RRGGBB, got " + text);
        }
    }
}
