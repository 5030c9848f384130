// Stand-in for Forge's RegisterGuiOverlaysEvent: keeps the HUD layers in order as they are registered.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Keeps the HUD layers in order, each new one placed above or below the named layer (or at the top or bottom); ids
 * take the registering mod's namespace.
 */
public class RegisterGuiOverlaysEvent extends Event {
    /** Bottom first. */
    private final List<NamedGuiOverlay> order = new ArrayList<>();

    public RegisterGuiOverlaysEvent() {
        for (VanillaGuiOverlay vanilla : VanillaGuiOverlay.values()) {
            order.add(vanilla.type());
        }
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        order.add(indexOf(other) + 1, named(id, overlay));
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i).id().equals(id)) {
                return i;
            }
        }
        throw new IllegalStateException("No overlay " + id + " to place against");
    }

    private NamedGuiOverlay named(String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
        for (NamedGuiOverlay existing : order) {
            if (existing.id().equals(key)) {
                throw new IllegalStateException("Overlay " + key + " is already registered");
            }
        }
        return new NamedGuiOverlay(key, overlay);
    }

    /** Every layer, bottom first, the game's own included. */
    public List<NamedGuiOverlay> getOverlays() {
        return order;
    }
}
