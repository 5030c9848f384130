// Stand-in for Minecraft 1.20.1's Axis: rotations about the X, Y and Z axes as JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252495_ = radians -> new Quaternionf().rotationX(-radians);
    Axis f_252529_ = radians -> new Quaternionf().rotationX(radians);
    Axis f_252392_ = radians -> new Quaternionf().rotationY(-radians);
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);
    Axis f_252393_ = radians -> new Quaternionf().rotationZ(-radians);
    Axis f_252403_ = radians -> new Quaternionf().rotationZ(radians);

    // The readable names of the same axes.
    Axis XN = f_252495_;
    Axis XP = f_252529_;
    Axis YN = f_252392_;
    Axis YP = f_252436_;
    Axis ZN = f_252393_;
    Axis ZP = f_252403_;

    Quaternionf m_252961_(float radians);

    default Quaternionf m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }

    default Quaternionf rotation(float radians) {
        return m_252961_(radians);
    }

    default Quaternionf rotationDegrees(float degrees) {
        return m_252977_(degrees);
    }
}
