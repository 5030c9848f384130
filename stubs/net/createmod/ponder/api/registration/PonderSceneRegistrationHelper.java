// Stand-in for Ponder's PonderSceneRegistrationHelper: files storyboards under components.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public interface PonderSceneRegistrationHelper<T> {
    void addStoryBoard(T component, ResourceLocation schematicLocation, PonderStoryBoard storyBoard,
                       ResourceLocation... tags);

    MultiSceneBuilder forComponents(Iterable<? extends T> components);
}
