// Stand-in for Minecraft 1.20.1's SoundInstance: a sound to play, where and how loud.
package net.minecraft.client.resources.sounds;


public interface SoundInstance {
}
