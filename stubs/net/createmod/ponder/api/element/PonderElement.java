// Stand-in for Ponder's PonderElement: something that lives in a scene and is reset with it.
package net.createmod.ponder.api.element;

import net.createmod.ponder.foundation.PonderScene;

public interface PonderElement {
    default void reset(PonderScene scene) {
    }

    default void tick(PonderScene scene) {
    }

    void setVisible(boolean visible);
}
