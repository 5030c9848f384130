package com.selradex.immersivesmithing.api;

import net.minecraft.server.level.ServerPlayer;

/**
 * Source of a smithing time multiplier for a player working at a station.
 */
@FunctionalInterface
public interface ISmithingAssistSource {

    /**
     * @return the time multiplier this source contributes for {@code player} on {@code station}.
     */
    double timeMultiplier(ServerPlayer player, SmithingStation station);
}
