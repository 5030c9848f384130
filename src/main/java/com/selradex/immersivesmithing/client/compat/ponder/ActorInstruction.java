package com.selradex.immersivesmithing.client.compat.ponder;

import net.createmod.ponder.foundation.instruction.FadeIntoSceneInstruction;
import net.minecraft.core.Direction;

/**
 * Fades a tutorial actor into the scene from the given direction.
 */
final class ActorInstruction extends FadeIntoSceneInstruction<TutorialActorElement> {
    ActorInstruction(int ticks, Direction from, TutorialActorElement actor) {
        super(ticks, from, actor);
    }

    /**
     * Ties the fade to tutorial actor elements; this class must match the type parameter declared
     * above.
     */
    @Override
    protected Class<TutorialActorElement> getElementClass() {
        return TutorialActorElement.class;
    }
}
