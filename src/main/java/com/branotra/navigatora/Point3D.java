/*
 * Mutable holder for three public float coordinates, defaulting to zero.
 */
package com.branotra.navigatora;

public class Point3D {
    public float x, y, z;

    public Point3D() {}

    public Point3D(float _x, float _y, float _z) {
        x = _x;
        y = _y;
        z = _z;
    }
}
