// Stand-in for Forge's RegisterClientReloadListenersEvent: keeps the client resource reload listeners registered.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener listener) {
        // Only collected here; Forge hands it straight to the resource manager.
        listeners.add(listener);
    }

    /** The listeners registered, in order. */
    public List<PreparableReloadListener> getListeners() {
        return listeners;
    }
}
