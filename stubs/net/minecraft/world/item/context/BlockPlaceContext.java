// Stand-in for Minecraft 1.20.1's BlockPlaceContext: who places a block where, facing which way.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class BlockPlaceContext {
    private final Direction horizontalDirection;

    /** {@code horizontalDirection} is the way the placer faces (for a player, from its yaw). */
    public BlockPlaceContext(@Nullable Player player, BlockPos pos, Direction horizontalDirection) {
        // The player and pos are dropped here, while vanilla keeps both and derives this direction
        // from the player.
        this.horizontalDirection = horizontalDirection;
    }

    public Direction m_8125_() {
        return horizontalDirection;
    }
}
