// Stand-in for Ponder's SceneBuildingUtil: selections, vectors and grid positions for a scene.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {
    private final SelectionUtil select = new SelectionUtil();
    private final VectorUtil vector = new VectorUtil();
    private final PositionUtil grid = new PositionUtil();

    public SelectionUtil select() {
        return select;
    }

    public VectorUtil vector() {
        return vector;
    }

    public PositionUtil grid() {
        return grid;
    }

    public static final class SelectionUtil {
        public Selection position(BlockPos pos) {
            BlockPos at = pos;
            return new Selection(at::equals, "at " + at);
        }

        public Selection position(int x, int y, int z) {
            return position(new BlockPos(x, y, z));
        }

        public Selection fromTo(BlockPos a, BlockPos b) {
            int x0 = Math.min(a.m_123341_(), b.m_123341_()), x1 = Math.max(a.m_123341_(), b.m_123341_());
            int y0 = Math.min(a.m_123342_(), b.m_123342_()), y1 = Math.max(a.m_123342_(), b.m_123342_());
            int z0 = Math.min(a.m_123343_(), b.m_123343_()), z1 = Math.max(a.m_123343_(), b.m_123343_());
            return new Selection(p -> p.m_123341_() >= x0 && p.m_123341_() <= x1 && p.m_123342_() >= y0
                    && p.m_123342_() <= y1 && p.m_123343_() >= z0 && p.m_123343_() <= z1,
                    "from " + a + " to " + b);
        }

        public Selection layer(int y) {
            return new Selection(p -> p.m_123342_() == y, "layer " + y);
        }

        public Selection layersFrom(int y) {
            return new Selection(p -> p.m_123342_() >= y, "layers from " + y);
        }

        public Selection everywhere() {
            return new Selection(p -> true, "everywhere");
        }
    }

    public static final class VectorUtil {
        public Vec3 of(double x, double y, double z) {
            return new Vec3(x, y, z);
        }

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

    public static final class PositionUtil {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }

        public BlockPos zero() {
            return at(0, 0, 0);
        }
    }
}
