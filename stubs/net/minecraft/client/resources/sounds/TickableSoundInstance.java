// Stand-in for Minecraft 1.20.1's TickableSoundInstance: a sound ticked each client tick until it stops.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();

    void m_7788_();
}
