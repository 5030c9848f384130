package com.selradex.immersivesmithing.work;

/**
 * Work actions a client can request, identified by ordinal; {@link #byId}
 * returns null for an id out of range.
 */
public enum WorkAction {
    /**
     * Ids are ordinals, so reordering or inserting constants changes what every id means; append
     * only.
     */
    PUMP,
    TURN,
    COMMIT,
    DRAW,
    CANCEL_JOB,
    REST_PLACE,
    REST_TAKE,
    BOOK,
    STRIKE,
    FLIP,
    FIT,
    COLLECT,
    TAKE_PIECE,
    PLACE_PIECE,
    LOWER,
    LIFT,
    GRIND_HOLD,
    GRIND_STOP,
    GRIND_ASPECT,
    GRIND_TAKE,
    FOCUS,
    RELEASE;

    private static final WorkAction[] VALUES = values();
    public static final int HEAVY = 1;

    public static WorkAction byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : null;
    }
}
