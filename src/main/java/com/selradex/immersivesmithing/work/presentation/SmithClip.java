/*
 * Lists the smithing animation clips, each with a length and a contact point in the same unit, a
 * loop flag and a two-handed flag. Asset ids are derived from each constant's lowercased name,
 * optionally with a "_reduced" suffix. ready maps each station kind to its idle clip. Shared fade
 * lengths are also kept here.
 */
package com.selradex.immersivesmithing.work.presentation;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.work.WorkLeases;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/**
 * Every smithing animation clip, with its length, its contact point, whether it loops and
 * whether it uses both hands.
 */
public enum SmithClip {
    /**
     * Arguments follow the constructor order: length, contact, loop, twoHanded; the looping READY
     * clips use a contact of 0.
     */
    READY_FORGE(40, 0, true, false),
    READY_ANVIL(40, 0, true, false),
    READY_TROUGH(40, 0, true, false),
    // The grindstone is worked with both hands.
    READY_GRINDSTONE(40, 0, true, true),

    CARRY(40, 0, true, false),

    /**
     * In every constant the contact does not exceed the length; for example, BELLOWS_PUMP makes
     * contact at 6 of 12, and QUENCH_LOWER makes contact at its very end, 10 of 10.
     */
    BELLOWS_PUMP(12, 6, false, false),
    TURN_BILLET(8, 4, false, false),
    DRAW(10, 4, false, false),

    PLACE(9, 5, false, false),
    TAKE(9, 4, false, false),
    PLACE_LOW(10, 6, false, false),
    TAKE_LOW(10, 5, false, false),

    STRIKE_LIGHT(9, 4, false, false),
    STRIKE_HEAVY(12, 6, false, false),
    FLIP(8, 4, false, false),

    QUENCH_LOWER(10, 10, false, false),
    QUENCH_HOLD(40, 0, true, false),
    QUENCH_LIFT(8, 2, false, false),

    FIT(10, 6, false, false),

    /**
     * These three clips are an enter, loop and exit sequence, and all of them are two-handed like
     * READY_GRINDSTONE.
     */
    GRIND_ENTER(5, 5, false, true),
    GRIND_LOOP(20, 0, true, true),
    GRIND_EXIT(5, 0, false, true),

    STAMP(8, 4, false, false),

    COLLECT(8, 4, false, false),
    REFUSE(5, 0, false, false),
    COMMIT(8, 4, false, false),
    CANCEL(6, 0, false, false),
    RECYCLE(10, 6, false, false);

    public final int length;
    public final int contact;
    /** Plays until stopped. */
    public final boolean loop;
    /** Uses both hands. */
    public final boolean twoHanded;

    SmithClip(int length, int contact, boolean loop, boolean twoHanded) {
        this.length = length;
        this.contact = contact;
        this.loop = loop;
        this.twoHanded = twoHanded;
    }

    public String assetName() {
        // The asset name comes from the constant itself, so STRIKE_HEAVY maps to strike_heavy, and
        // renaming a constant changes the asset it loads.
        return name().toLowerCase(Locale.ROOT);
    }

    /** The clip's asset id, or its "_reduced" variant. */
    public ResourceLocation id(boolean reduced) {
        // With reduced set, the id becomes, for example, strike_heavy_reduced.
        return ImmersiveSmithing.id(reduced ? assetName() + "_reduced" : assetName());
    }

    public static SmithClip ready(WorkLeases.Station station) {
        // The switch expression has no default, so adding a Station constant stops compilation
        // until a READY clip is mapped for it here.
        return switch (station) {
            case FORGE -> READY_FORGE;
            case ANVIL -> READY_ANVIL;
            case TROUGH -> READY_TROUGH;
            case GRINDSTONE -> READY_GRINDSTONE;
        };
    }

    /** Fade durations. */
    public static final int FADE_IN = 3;
    public static final int FADE_OUT = 4;
    /** No fade. */
    public static final int FADE_NOW = 0;
}
