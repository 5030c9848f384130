/*
 * A data condition that holds when a given mod is loaded and its version falls in a Maven version
 * range. The nested serializer reads and writes the two string fields, modid and versions, under
 * the same condition id.
 */
package com.selradex.immersivesmithing.compat;

import com.google.gson.JsonObject;
import com.selradex.immersivesmithing.ImmersiveSmithing;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;
import net.minecraftforge.fml.ModList;

import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.VersionRange;

/**
 * Holds only when the target mod is loaded and its version satisfies a Maven range. Serializes as
 * {@code mod_version} in the mod's namespace.
 */
public record ModVersionCondition(String modid, String versions) implements ICondition {
    private static final ResourceLocation NAME = ImmersiveSmithing.id("mod_version");

    @Override
    public ResourceLocation getID() {
        return NAME;
    }

    @Override
    public boolean test(IContext context) {
        // A mod that is not loaded yields false through orElse. The range string is parsed again
        // on every test, and an invalid range is logged and treated as false instead of failing
        // the load.
        return ModList.get().getModContainerById(modid).map(c -> {
            try {
                // Maven range syntax applies. For example, "[1.2,2.0)" contains 1.5 and 1.2 but
                // not 2.0.
                return VersionRange.createFromVersionSpec(versions).containsVersion(c.getModInfo().getVersion());
            } catch (InvalidVersionSpecificationException e) {
                ImmersiveSmithing.LOGGER.error("Invalid version range {} for {}", versions, modid);
                return false;
            }
        }).orElse(false);
    }

    @Override
    public String toString() {
        return "mod_version(\"" + modid + "\" " + versions + ")";
    }

    public static final class Serializer implements IConditionSerializer<ModVersionCondition> {
        /**
         * One shared instance serves both registration and lookup, since the serializer holds no
         * state.
         */
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void write(JsonObject json, ModVersionCondition value) {
            json.addProperty("modid", value.modid());
            json.addProperty("versions", value.versions());
        }

        @Override
        public ModVersionCondition read(JsonObject json) {
            // Builds the condition from the same two field names that write emits, so written JSON
            // reads back to an equal record.
            return new ModVersionCondition(GsonHelper.m_13906_(json, "modid"), GsonHelper.m_13906_(json, "versions"));
        }

        @Override
        public ResourceLocation getID() {
            return NAME;
        }
    }
}
