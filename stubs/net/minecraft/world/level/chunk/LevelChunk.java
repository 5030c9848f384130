// Stand-in for Minecraft 1.20.1's LevelChunk: a 16x16 column of a level, named by its position.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        // The position is dropped here; Minecraft's chunk keeps it.
        this.level = level;
    }

    /** getLevel */
    public Level m_62953_() {
        return level;
    }
}
