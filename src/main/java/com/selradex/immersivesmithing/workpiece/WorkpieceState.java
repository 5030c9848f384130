/*
 * Holds the two stage names that older saves may contain; byName turns a saved name back into a
 * constant, and WorkpieceCodec.load treats a null result as an unreadable piece.
 */
package com.selradex.immersivesmithing.workpiece;

import org.jetbrains.annotations.Nullable;

/** The stage older saves stored for a held piece, before the process state existed. */
public enum WorkpieceState {
    FORGED,
    SHAPED;

    /** The state by its saved name, or null for an unknown one. */
    @Nullable
    public static WorkpieceState byName(String name) {
        // The match is exact and case-sensitive on the constant's name; a null or unknown name
        // matches nothing and ends in null.
        for (WorkpieceState state : values()) {
            if (state.name().equals(name)) {
                return state;
            }
        }
        return null;
    }
}
