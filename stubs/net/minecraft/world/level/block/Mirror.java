// Stand-in for Minecraft 1.20.1's Mirror: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    /**
     * Minecraft's Mirror also has NONE ahead of these two; this stub lacks it.
     */
    LEFT_RIGHT,
    FRONT_BACK;

    /** getRotation: the half turn that mirrors a facing on this mirror's axis */
    public Rotation m_54846_(Direction direction) {
        Direction.Axis axis = direction.m_122434_();
        return this == LEFT_RIGHT && axis == Direction.Axis.Z || this == FRONT_BACK && axis == Direction.Axis.X
                ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }

}
