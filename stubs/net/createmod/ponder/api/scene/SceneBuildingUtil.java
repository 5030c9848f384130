// Stand-in for Ponder's SceneBuildingUtil: selections, vectors and grid positions for a scene.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {
    private final SelectionUtil select = new SelectionUtil();
    private final VectorUtil vector = new VectorUtil();

    public SelectionUtil select() {
        return select;
    }

    public VectorUtil vector() {
        return vector;
    }

    public static final class SelectionUtil {
        public Selection position(BlockPos pos) {
            BlockPos at = pos;
            return new Selection(at::equals, "at " + at);
        }

        /**
         * Unbounded here, so it matches every position at or above y, while Ponder limits the
         * layers to the scene's bounds.
         */
        public Selection layersFrom(int y) {
            return new Selection(p -> p.m_123342_() >= y, "layers from " + y);
        }
    }

    public static final class VectorUtil {
        public Vec3 centerOf(BlockPos pos) {
            return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        }

        public Vec3 topOf(BlockPos pos) {
            return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        }

        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return centerOf(pos).m_82520_(face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5);
        }
    }
}
