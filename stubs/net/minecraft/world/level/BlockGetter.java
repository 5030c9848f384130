// Stand-in for Minecraft 1.20.1's BlockGetter: only the members this mod calls. clip() walks the ray block by block.
package net.minecraft.world.level;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    /** getBlockEntity */
    @Nullable
    BlockEntity m_7702_(BlockPos pos);

    /** getBlockState */
    BlockState m_8055_(BlockPos pos);

    /** clip: the first block shape the segment from -> to meets, else a miss at the end point */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        Vec3 d = to.m_82546_(from);
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int sx = (int) Math.signum(d.f_82479_), sy = (int) Math.signum(d.f_82480_), sz = (int) Math.signum(d.f_82481_);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / d.f_82479_;
        double tdy = sy == 0 ? Double.MAX_VALUE : sy / d.f_82480_;
        double tdz = sz == 0 ? Double.MAX_VALUE : sz / d.f_82481_;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - (from.f_82479_ - x) : from.f_82479_ - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - (from.f_82480_ - y) : from.f_82480_ - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - (from.f_82481_ - z) : from.f_82481_ - z);
        // The walk stops after 4096 cells and then reports a miss at the end point; Minecraft's
        // traversal has no such cap.
        for (int step = 0; step < 4096; step++) {
            BlockPos pos = new BlockPos(x, y, z);
            // Fluids are never tested, and unlike Minecraft, the face is not taken from the
            // block's interaction shape when that shape is hit nearer.
            BlockHitResult hit = clipShape(from, to, pos, context.m_45694_(m_8055_(pos), this, pos));
            if (hit != null) {
                return hit;
            }
            if (tx > 1 && ty > 1 && tz > 1) {
                break;
            }
            if (tx < ty && tx < tz) {
                x += sx;
                tx += tdx;
            } else if (ty < tz) {
                y += sy;
                ty += tdy;
            } else {
                z += sz;
                tz += tdz;
            }
        }
        Vec3 back = from.m_82546_(to);
        Direction face = Math.abs(back.f_82479_) >= Math.abs(back.f_82480_) && Math.abs(back.f_82479_) >= Math.abs(back.f_82481_)
                ? (back.f_82479_ > 0 ? Direction.EAST : Direction.WEST)
                : Math.abs(back.f_82480_) >= Math.abs(back.f_82481_) ? (back.f_82480_ > 0 ? Direction.UP : Direction.DOWN)
                : (back.f_82481_ > 0 ? Direction.SOUTH : Direction.NORTH);
        return BlockHitResult.m_82426_(to, face, BlockPos.m_274446_(to));
    }

    /** The nearest point where from -> to meets one of the shape's boxes placed at pos, or null. */
    @Nullable
    private static BlockHitResult clipShape(Vec3 from, Vec3 to, BlockPos pos, VoxelShape shape) {
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AABB local : shape.m_83299_()) {
            AABB box = local.m_82338_(pos);
            Vec3 at = box.m_82371_(from, to).orElse(null);
            if (at == null || at.m_82557_(from) >= bestDistance) {
                continue;
            }
            bestDistance = at.m_82557_(from);
            boolean inside = box.m_82390_(from);
            best = new BlockHitResult(at, faceOf(box, at), pos, inside);
        }
        return best;
    }

    private static Direction faceOf(AABB box, Vec3 at) {
        double[] gaps = {at.f_82480_ - box.f_82289_, box.f_82292_ - at.f_82480_, at.f_82481_ - box.f_82290_,
                box.f_82293_ - at.f_82481_, at.f_82479_ - box.f_82288_, box.f_82291_ - at.f_82479_};
        Direction[] faces = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        int best = 0;
        for (int i = 1; i < gaps.length; i++) {
            if (Math.abs(gaps[i]) < Math.abs(gaps[best])) {
                best = i;
            }
        }
        return faces[best];
    }
}
