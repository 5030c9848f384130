/*
 * Immutable resolved form of a material family: the same settings as MaterialDefinition, but each
 * source is a concrete item and casting is resolved into CastOutputs. UpgradePolicy turns the
 * upgrade_policy text into a constant by matching lowercase constant names.
 */
package com.selradex.immersivesmithing.material;

import com.google.gson.JsonParseException;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * A registered metal: its display, what the forge needs to melt it, the items it is made of and
 * the pieces it casts into. Built by {@link MaterialRegistry} from a {@link MaterialDefinition}
 * once the item tags are known.
 */
public record MaterialFamily(ResourceLocation id, Component displayName, int tint,
                             boolean requiresIgnition, @Nullable TagKey<Item> requiredFuelTag,
                             float meltMultiplier, UpgradePolicy upgradePolicy,
                             List<Source> sources, CastOutputs casting) {

    /** One item of the family and its worth; {@code rule} is the item id or {@code #tag} that listed it. */
    public record Source(Item item, int units, String rule) {
    }

    /** How smithing-table upgrades into this family are made. */
    public enum UpgradePolicy {
        /** Forged from the family's metal in the shape of the item. */
        FORGE,
        /** Left to the native smithing-table recipe. */
        NATIVE;

        /**
         * FORGE gives "forge" and NATIVE gives "native"; byId matches against these strings.
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Package-private because only MaterialDefinition.fromJson calls it. The match is exact
         * and case-sensitive, so "Forge" throws; a JsonParseException is a RuntimeException, which
         * the Loader catches before skipping the file.
         */
        static UpgradePolicy byId(String id) {
            for (UpgradePolicy policy : values()) {
                if (policy.id().equals(id)) {
                    return policy;
                }
            }
            throw new JsonParseException("upgrade_policy must be forge or native, got " + id);
        }
    }
}
