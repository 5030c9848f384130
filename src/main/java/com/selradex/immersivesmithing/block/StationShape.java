/*
 * Turns one north-facing outline into the outline for any horizontal facing. It uses
 * StationLayout's rotation, so the collision shape and the mapping of clicks to parts agree. Each
 * facing is computed the first time it is asked for and then kept in an EnumMap.
 */
package com.selradex.immersivesmithing.block;

import com.selradex.immersivesmithing.work.StationLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A station outline given for a north-facing block, turned about the block centre for each
 * horizontal facing with the same quarter turns as {@link StationLayout}.
 */
public final class StationShape {
    private final Map<Direction, VoxelShape> byFacing = new EnumMap<>(Direction.class);
    private final VoxelShape north;

    public StationShape(VoxelShape northShape) {
        this.north = northShape;
    }

    /** The outline for a facing; built once per facing. */
    public VoxelShape facing(Direction facing) {
        return byFacing.computeIfAbsent(facing, this::rotate);
    }

    private VoxelShape rotate(Direction facing) {
        List<VoxelShape> boxes = new ArrayList<>();
        // Each box of the north shape is turned on its own by two opposite corners about the
        // origin block. The heights pass through unchanged, since the turns are horizontal.
        north.m_83286_((x0, y0, z0, x1, y1, z1) -> {
            // Both corners turn with the block; the box spans their min and max.
            Vec3 a = StationLayout.toWorld(BlockPos.f_121853_, facing, x0, y0, z0);
            Vec3 b = StationLayout.toWorld(BlockPos.f_121853_, facing, x1, y1, z1);
            // Turning swaps which corner is smaller. For example, a half turn moves x 0 to 0.25
            // onto 0.75 to 1, so min and max rebuild a box whose lower corner really is lower.
            boxes.add(Shapes.m_83048_(Math.min(a.f_82479_, b.f_82479_), y0, Math.min(a.f_82481_, b.f_82481_),
                    Math.max(a.f_82479_, b.f_82479_), y1, Math.max(a.f_82481_, b.f_82481_)));
        });
        // An empty north shape gives an empty outline; otherwise all turned boxes are joined, with
        // the first as the base.
        if (boxes.isEmpty()) {
            return Shapes.m_83040_();
        }
        return Shapes.m_83124_(boxes.get(0), boxes.subList(1, boxes.size()).toArray(new VoxelShape[0]));
    }
}
