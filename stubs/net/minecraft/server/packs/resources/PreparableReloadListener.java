// Stand-in for Minecraft 1.20.1's PreparableReloadListener: a data/asset reload step. Here a reload runs
// synchronously on the calling thread: prepare (read files), then apply.
package net.minecraft.server.packs.resources;

import java.util.List;

/**
 * The game's listeners reload asynchronously through futures; these finish before returning.
 */
public interface PreparableReloadListener {
    /** Runs this listener's whole reload over the manager's files, on the calling thread. */
    void reloadNow(ResourceManager manager);

    /** Runs each listener in order, as the game's reload does once its preparations are done. */
    static void reloadAll(ResourceManager manager, List<? extends PreparableReloadListener> listeners) {
        for (PreparableReloadListener listener : listeners) {
            listener.reloadNow(manager);
        }
    }
}
