// Stand-in for Minecraft 1.20.1's VoxelShape: only the members this mod calls. A shape is a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    /** toAabbs */
    public List<AABB> m_83299_() {
        // Boxes come back as given and unmerged, unlike Minecraft's list, which is built from the
        // voxel grid.
        return boxes;
    }

    /** forAllBoxes */
    public void m_83286_(Shapes.DoubleLineConsumer consumer) {
        for (AABB b : boxes) {
            consumer.m_83161_(b.f_82288_, b.f_82289_, b.f_82290_, b.f_82291_, b.f_82292_, b.f_82293_);
        }
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
