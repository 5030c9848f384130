// Stand-in for playerAnimator's Ease: easing curves over 0..1.
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    LINEAR {
        public float invoke(float t) { return t; }
    },
    CONSTANT {
        public float invoke(float t) { return t < 1 ? 0 : 1; }
    },
    INSINE {
        public float invoke(float t) { return (float) (1 - Math.cos(t * Math.PI / 2)); }
    },
    OUTSINE {
        public float invoke(float t) { return (float) Math.sin(t * Math.PI / 2); }
    },
    INOUTSINE {
        public float invoke(float t) { return (float) (-(Math.cos(Math.PI * t) - 1) / 2); }
    },
    INQUAD {
        public float invoke(float t) { return t * t; }
    },
    OUTQUAD {
        public float invoke(float t) { return 1 - (1 - t) * (1 - t); }
    },
    INOUTQUAD {
        public float invoke(float t) { return t < 0.5F ? 2 * t * t : 1 - (float) Math.pow(-2 * t + 2, 2) / 2; }
    },
    INCUBIC {
        public float invoke(float t) { return t * t * t; }
    },
    OUTCUBIC {
        public float invoke(float t) { return 1 - (float) Math.pow(1 - t, 3); }
    },
    INOUTCUBIC {
        public float invoke(float t) { return t < 0.5F ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2; }
    };

    /** Eased progress for linear progress {@code t} in 0..1. */
    public abstract float invoke(float t);
}
