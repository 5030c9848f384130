// Stand-in for Minecraft 1.20.1's LevelResource: a folder inside a world's save (the mod names none; ROOT serves a host).
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    /** getId */
    public String m_78187_() {
        return id;
    }
}
