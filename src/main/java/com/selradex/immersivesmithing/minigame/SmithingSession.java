/*
 * Records which player opened a pattern book, at which forge position, in which dimension and with
 * which hand, all fixed at creation. The one mutable field is the counter SessionManager uses to
 * tell new cast requests from repeats.
 */
package com.selradex.immersivesmithing.minigame;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;

/** One open pattern book: whose it is, at which forge, and the last cast it answered. */
public final class SmithingSession {
    public final int id;
    public final UUID playerId;
    public final BlockPos pos;
    public final ResourceKey<Level> dimension;
    public final InteractionHand hand;
    /** The highest cast sequence answered; the client counts up from 1. */
    int lastCastSequence;

    /**
     * lastCastSequence starts at 0, so the client's first cast, numbered 1, is always treated as
     * new.
     */
    SmithingSession(int id, UUID playerId, BlockPos pos, ResourceKey<Level> dimension, InteractionHand hand) {
        this.id = id;
        this.playerId = playerId;
        this.pos = pos;
        this.dimension = dimension;
        this.hand = hand;
    }
}
