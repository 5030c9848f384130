// Stand-in for playerAnimator's Ease: easing curves over 0..1.
package dev.kosmx.playerAnim.core.util;

/**
 * Only INOUTSINE exists in this stub, while playerAnimator's Ease has many more curves.
 */
public enum Ease {
    INOUTSINE {
        public float invoke(float t) { return (float) (-(Math.cos(Math.PI * t) - 1) / 2); }
    };

    /** Eased progress for linear progress {@code t} in 0..1. */
    public abstract float invoke(float t);
}
