// Stand-in for Ponder's PonderSceneRegistrationHelper: files storyboards under components.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public interface PonderSceneRegistrationHelper<T> {
    /** {@code schematicPath} is relative to the plugin's namespace: assets/ns/ponder/path.nbt. */
    void addStoryBoard(T component, String schematicPath, PonderStoryBoard storyBoard, ResourceLocation... tags);

    void addStoryBoard(T component, ResourceLocation schematicLocation, PonderStoryBoard storyBoard,
                       ResourceLocation... tags);

    MultiSceneBuilder forComponents(Iterable<? extends T> components);

    @SuppressWarnings("unchecked")
    MultiSceneBuilder forComponents(T... components);
}
