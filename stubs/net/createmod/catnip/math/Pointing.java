// Stand-in for catnip's Pointing: which way an on-screen hint points.
package net.createmod.catnip.math;

public enum Pointing {
    UP(0),
    LEFT(90),
    DOWN(180),
    RIGHT(270);

    Pointing(int xRotation) {
    }
}
