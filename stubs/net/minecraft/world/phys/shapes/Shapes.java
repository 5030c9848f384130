// Stand-in for Minecraft 1.20.1's Shapes: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    /** empty */
    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    /** block */
    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    /** box, in block units */
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return m_83064_(new AABB(x1, y1, z1, x2, y2, z2));
    }

    /** create */
    public static VoxelShape m_83064_(AABB box) {
        return new VoxelShape(List.of(box));
    }

    /** or (many shapes) */
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... rest) {
        // Boxes are only concatenated here, not merged into a union as Minecraft's or does, so
        // overlaps and duplicates stay.
        List<AABB> out = new ArrayList<>(first.m_83299_());
        for (VoxelShape s : rest) {
            out.addAll(s.m_83299_());
        }
        return new VoxelShape(out);
    }

    public interface DoubleLineConsumer {
        void m_83161_(double x1, double y1, double z1, double x2, double y2, double z2);
    }

    private Shapes() {
    }
}
