// Stand-in for catnip's Pointing: which way an on-screen hint points.
package net.createmod.catnip.math;

/**
 * Catnip's Pointing also has UP, LEFT and RIGHT; only DOWN is here.
 */
public enum Pointing {
    DOWN
}
