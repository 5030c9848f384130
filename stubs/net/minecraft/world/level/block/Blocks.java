// Stand-in for Minecraft 1.20.1's Blocks: only air, which a level holds where nothing is set.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /**
     * Unlike Minecraft's air, this block is never registered under an id.
     */
    public static final Block f_50016_ = new AirBlock(BlockBehaviour.Properties.m_284310_().m_60910_());

    private Blocks() {
    }
}
