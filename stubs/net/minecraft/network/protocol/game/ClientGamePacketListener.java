// Stand-in for Minecraft 1.20.1's ClientGamePacketListener: the client side that game packets are handled by.
package net.minecraft.network.protocol.game;

/**
 * Empty here, whereas the game's listener declares a handler for each client-bound game packet.
 */
public interface ClientGamePacketListener {
}
