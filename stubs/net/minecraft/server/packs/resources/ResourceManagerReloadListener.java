// Stand-in for Minecraft 1.20.1's ResourceManagerReloadListener: a reload step with no preparation.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager manager);

    @Override
    default void reloadNow(ResourceManager manager) {
        // This runs at once here, not on the game's executor.
        m_6213_(manager);
    }
}
