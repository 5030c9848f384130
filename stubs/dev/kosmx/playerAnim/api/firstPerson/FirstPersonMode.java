// Stand-in for playerAnimator's FirstPersonMode: how an animation shows in first person.
package dev.kosmx.playerAnim.api.firstPerson;

/**
 * Only two constants here, whereas playerAnimator's enum also has VANILLA and THIRD_PERSON_MODEL.
 */
public enum FirstPersonMode {
    NONE,
    DISABLED
}
