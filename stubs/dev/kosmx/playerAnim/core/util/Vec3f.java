// Stand-in for playerAnimator's Vec3f: an immutable float triple.
package dev.kosmx.playerAnim.core.util;

/**
 * Unlike playerAnimator's Vec3f, which extends Vector3<Float> and has scale, dotProduct and
 * normalize, this stub only adds.
 */
public final class Vec3f {
    public static final Vec3f ZERO = new Vec3f(0, 0, 0);

    private final float x;
    private final float y;
    private final float z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Float getX() { return x; }
    public Float getY() { return y; }
    public Float getZ() { return z; }

    public Vec3f add(Vec3f other) {
        return new Vec3f(x + other.x, y + other.y, z + other.z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3f v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(x) * 961 + Float.hashCode(y) * 31 + Float.hashCode(z);
    }

    @Override
    public String toString() {
        return "Vec3f[" + x + ", " + y + ", " + z + "]";
    }
}
