// Stand-in for Forge 47's AddReloadListenerEvent: posted on MinecraftForge.EVENT_BUS before a data reload; the
// listeners added here run, in order, after the game's own (getListeners gives them to the host).
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private final ICondition.IContext conditionContext;

    public AddReloadListenerEvent(ICondition.IContext conditionContext, RegistryAccess registryAccess) {
        // The registry access is not kept, while Forge's event keeps it for getRegistryAccess.
        this.conditionContext = conditionContext;
    }

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public List<PreparableReloadListener> getListeners() {
        return Collections.unmodifiableList(listeners);
    }

    public ICondition.IContext getConditionContext() {
        return conditionContext;
    }
}
