// Stand-in for Minecraft 1.20.1's ClientPacketListener: stands for the client's connection to a server.
package net.minecraft.client.multiplayer;

/**
 * Empty here, while Minecraft's class holds the connection and handles incoming packets.
 */
public class ClientPacketListener {
}
