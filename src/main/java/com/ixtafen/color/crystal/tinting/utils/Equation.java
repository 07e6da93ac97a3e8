/*
 * Geometry helper. Math.hypot avoids overflow and underflow in the squared terms; for example,
 * (0,0) to (3,4) gives 5.
 */
package com.ixtafen.color.crystal.tinting.utils;

/**
 * 几何计算
 */
public class Equation {
    /**
     * 两点间的距离
     */
    public static double getDistanceBy2Dot(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }
}
