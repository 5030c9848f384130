// Stand-in for playerAnimator's TransformType: which transform of a body part is asked for.
package dev.kosmx.playerAnim.api;

/**
 * Only two constants here, whereas playerAnimator's enum also has BEND.
 */
public enum TransformType {
    POSITION,
    ROTATION
}
