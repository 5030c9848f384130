// Stand-in for Minecraft 1.20.1's SimplePreparableReloadListener: prepare builds a value from the files,
// apply swaps it in; both run on the calling thread here.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void reloadNow(ResourceManager manager) {
        // Both steps run back to back here; the game prepares on a background executor.
        T prepared = m_5944_(manager, ProfilerFiller.EMPTY);
        m_5787_(prepared, manager, ProfilerFiller.EMPTY);
    }
}
