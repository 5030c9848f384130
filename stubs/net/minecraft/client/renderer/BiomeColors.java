// Stand-in for Minecraft 1.20.1's BiomeColors: there are no biomes here, so the plains water colour.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class BiomeColors {
    private BiomeColors() {
    }

    public static int m_108811_(Level level, BlockPos pos) {
        // Fixed here, while Minecraft's BiomeColors blends the water colours of nearby biomes.
        return 0x3F76E4;
    }
}
