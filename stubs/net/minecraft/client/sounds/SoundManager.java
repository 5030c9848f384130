// Stand-in for Minecraft 1.20.1's SoundManager: keeps the sounds played and ticks the tickable ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/**
 * Keeps every sound played (nothing is heard); tickable sounds are ticked by tick() until they stop.
 */
public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<TickableSoundInstance> ticking = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        played.add(sound);
        if (sound instanceof TickableSoundInstance tickable && !tickable.m_7801_()) {
            ticking.add(tickable);
        }
    }

    public void tick() {
        for (TickableSoundInstance sound : new ArrayList<>(ticking)) {
            if (!sound.m_7801_()) {
                sound.m_7788_();
            }
        }
        ticking.removeIf(TickableSoundInstance::m_7801_);
    }
}
