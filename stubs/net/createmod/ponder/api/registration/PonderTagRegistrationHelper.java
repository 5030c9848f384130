// Stand-in for Ponder's PonderTagRegistrationHelper: defines tags and fills them with components.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

public interface PonderTagRegistrationHelper<T> {
    TagBuilder registerTag(ResourceLocation location);

    void addTagToComponent(T component, ResourceLocation tag);

    MultiTagBuilder.Tag<T> addToTag(ResourceLocation tag);
}
