/*
 * Completes one of the mod's advancements for a player by awarding each of its remaining criteria
 * directly.
 */
package com.selradex.immersivesmithing.advancement;

import com.selradex.immersivesmithing.ImmersiveSmithing;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

/**
 * Grants the mod's advancements from code. Each is a data file with a single impossible
 * criterion, so nothing but this call completes it.
 */
public final class ModAdvancements {

    /** Completes {@code immersive_smithing:<id>} for the player; unknown ids are ignored. */
    public static void award(ServerPlayer player, String id) {
        // With no f_8924_ reference, there is nothing to look the advancement up through, so the
        // call does nothing.
        if (player.f_8924_ == null) {
            return;
        }
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(ImmersiveSmithing.id(id));
        if (advancement == null) {
            return;
        }
        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        // An advancement that is already complete is left alone, so repeated calls never award
        // anything twice.
        if (progress.m_8193_()) {
            return;
        }
        // Every criterion listed in the progress is awarded, which completes advancements with
        // more than one criterion too.
        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }

    private ModAdvancements() {
    }
}
