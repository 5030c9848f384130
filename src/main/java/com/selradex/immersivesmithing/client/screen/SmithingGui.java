package com.selradex.immersivesmithing.client.screen;

import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

/** Small audio helper shared by the smithing screens. */
public final class SmithingGui {

    private SmithingGui() {}

    /** UI sound at a given pitch and volume. */
    public static void playUi(SoundEvent sound, float pitch, float volume) {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, volume));
    }

    /** The timing cue sound; plays only when cue sounds are enabled and the cue volume is above zero. */
    public static void playCue() {
        if (!ClientConfig.get(ClientConfig.TIMING_CUE_SOUNDS)) return;
        float volume = (float) ClientConfig.get(ClientConfig.SOUND_CUE_VOLUME);
        // Fixed pitch of 1.4. A zero or negative volume plays nothing.
        if (volume > 0F) playUi(ModSounds.TIMING_CUE.get(), 1.4F, volume);
    }
}
