package com.selradex.immersivesmithing.work;

/**
 * The smithing phase a workpiece is in.
 */
public enum WorkStage {
    BILLET,
    SHAPING,
    SHAPED,
    QUENCHING,
    COOLED,
    FITTING;

    /** True while the piece can still be shaped. */
    public boolean shapeable() {
        return this == BILLET || this == SHAPING || this == SHAPED;
    }

    /** True once the piece has been quenched. */
    public boolean quenched() {
        return this == COOLED || this == FITTING;
    }

    /** True from SHAPED onwards. */
    public boolean legacyShaped() {
        // Depends on declaration order: every stage declared after SHAPED counts, so reordering
        // changes the result.
        return ordinal() >= SHAPED.ordinal();
    }

    /** The lower-case name. */
    public String key() {
        // Locale.ROOT keeps the key the same under every default locale.
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The stage with this name, ignoring case, or null when it names nothing. */
    public static WorkStage byName(String name) {
        // Returns null for a null or unknown name instead of throwing, unlike valueOf.
        for (WorkStage s : values()) {
            if (s.name().equalsIgnoreCase(name)) {
                return s;
            }
        }
        return null;
    }
}
