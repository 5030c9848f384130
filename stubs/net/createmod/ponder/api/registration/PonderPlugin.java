// Stand-in for Ponder's PonderPlugin: the hooks through which a mod adds scenes, tags and text.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.resources.ResourceLocation;

public interface PonderPlugin {
    String getModId();

    default void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
    }

    default void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
    }

    default void registerSharedText(SharedTextRegistrationHelper helper) {
    }

    default void indexExclusions(IndexExclusionHelper helper) {
    }

    /** Called each time a scene's level is put back to its starting state. */
    default void onPonderLevelRestore(PonderLevel ponderLevel) {
    }
}
