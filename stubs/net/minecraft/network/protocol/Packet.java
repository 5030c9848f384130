// Stand-in for Minecraft 1.20.1's Packet: a message handled by a listener of type T.
package net.minecraft.network.protocol;


/**
 * Declares no methods, unlike the game's Packet, which has write and handle.
 */
public interface Packet<T> {
}
