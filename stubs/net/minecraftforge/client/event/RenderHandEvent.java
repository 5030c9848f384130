// Stand-in for Forge's RenderHandEvent: before a first-person hand is drawn; cancel to skip it.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Carries nothing here, unlike Forge's event, which holds the hand and its render state.
 */
@Cancelable
public class RenderHandEvent extends Event {
}
