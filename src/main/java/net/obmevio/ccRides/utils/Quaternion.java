/*
 * Represents a rotation as a unit quaternion, built from yaw, pitch and roll in radians through
 * single-axis rotations. Each rotate method combines the current value with a half-angle rotation
 * about one axis, then renormalizes to curb float drift.
 */
package net.obmevio.ccRides.utils;

public class Quaternion {
    float x;
    float y;
    float z;
    float w;

    public Quaternion() {
        x = 0;
        y = 0;
        z = 0;
        w = 1.f;
    }
    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * Roll is applied first, then yaw, then pitch; roll and yaw are negated.
     */
    public Quaternion(float yaw, float pitch, float roll) {
        x = 0;
        y = 0;
        z = 0;
        w = 1.f;
        rotateZ(-roll);
        rotateY(-yaw);
        rotateX(pitch);
    }

    public void rotateX(float angle) {
        // Half the angle is encoded. For example, rotateX(π) on the identity gives cos 0 and sin
        // 1, so (x,y,z,w) becomes (1,0,0,0).
        float hA = angle / 2.f;
        float pitchCos = (float) Math.cos(hA);
        float pitchSin = (float) Math.sin(hA);

        set(
                x * pitchCos + w * pitchSin,
                y * pitchCos + z * pitchSin,
                z * pitchCos - y * pitchSin,
                w * pitchCos - x * pitchSin
        );
        normalize();
    }

    public void rotateY(float angle) {
        float hA = angle / 2.f;
        float yawCos = (float) Math.cos(hA);
        float yawSin = (float) Math.sin(hA);

        set(
                x * yawCos - z * yawSin,
                y * yawCos + w * yawSin,
                z * yawCos + x * yawSin,
                w * yawCos - y * yawSin
        );

        normalize();
    }

    public void rotateZ(float angle) {
        float hA = angle / 2.f;
        float rollCos = (float) Math.cos(hA);
        float rollSin = (float) Math.sin(hA);

        set(
                x * rollCos + y * rollSin,
                y * rollCos - x * rollSin,
                z * rollCos + w * rollSin,
                w * rollCos - z * rollSin
        );
        normalize();
    }

    public void normalize() {
        // A zero quaternion gives an infinite n and NaN components.
        double n = 1. / Math.sqrt(this.dot(this));
        x *= n;
        y *= n;
        z *= n;
        w *= n;
    }

    /**
     * All arguments are computed from the old components before any field changes.
     */
    public void set(float kX, float ky, float kZ, float kW) {
        x = kX;
        y = ky;
        z = kZ;
        w = kW;
    }

    /**
     * dot(this) is the squared length that normalize uses.
     */
    public double dot(Quaternion rhs) {
        return (x * rhs.x) + (y * rhs.y) + (z * rhs.z) + (w * rhs.w);
    }

    public float getX() {return x;}
    public float getY() {return y;}
    public float getZ() {return z;}
    public float getW() {return w;}
}
