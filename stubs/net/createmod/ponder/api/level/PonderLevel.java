// Stand-in for Ponder's PonderLevel: the client-side level a scene plays in, knowing its scene.
package net.createmod.ponder.api.level;

import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class PonderLevel extends Level {
    @Nullable
    public PonderScene scene;

    public PonderLevel(@Nullable PonderScene scene) {
        super(true);
        this.scene = scene;
    }
}
