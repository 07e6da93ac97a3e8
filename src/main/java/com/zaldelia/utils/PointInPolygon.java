/*
 * Tests whether a point lies inside a polygon given either as parallel coordinate arrays or as
 * PointF vertices. Both overloads run the same loop over every edge, pairing vertex i with the
 * previous vertex j and wrapping from the first vertex to the last.
 */
package com.zaldelia.utils;

import android.graphics.PointF;

/**
 * 判定点是不是在多边形内部(Ray Casting 算法)
 * 用一条水平线通过整个多边形, 然后计算与多边形相交的边数。
 * 如果与水平线相交的边数为奇数, 则点位于多边形内部，
 * 否则位于多边形外部。
 */
public final class PointInPolygon {

    /**
     * @param psX : 多边形节点位置坐标
     * @param psY
     * @param x : 将要测量的点的坐标
     * @param y
     */
    public static boolean pnpoly(float psX[], float psY[], float x, float y) {
        // Mismatched arrays are rejected; empty arrays skip the loop and return false.
        if (psX.length != psY.length) {
            throw new IllegalArgumentException("psX length must eq psY length");
        }
        int nvert = psX.length;
        boolean pnpoly = false;
        for (int i = 0, j = nvert - 1; i < nvert; j = i++) {
            // The half-open test counts a vertex on the line once and skips horizontal edges,
            // which also keeps the division below from seeing psY[j] - psY[i] = 0.
            if ((psY[i] <= y && y < psY[j])
                    || (psY[j] <= y && y < psY[i])) {
                // This is the x-coordinate where the edge crosses height y; parity flips when the
                // point lies left of it. For the square (0,0),(10,0),(10,10),(0,10) and point
                // (5,5), only the right edge, crossing at x = 10, flips it, so the result is true.
                if (x < (psX[j] - psX[i]) * (y - psY[i]) / (psY[j] - psY[i]) + psX[i]) {
                    pnpoly= !pnpoly;
                }
            }
        }
        return pnpoly;
    }
    public static boolean pnpoly(PointF[] points, float x, float y) {
        int nvert = points.length;
        boolean pnpoly = false;
        for (int i = 0, j = nvert - 1; i < nvert; j = i++) {
            if ((points[i].y <= y && y < points[j].y)
                    || (points[j].y <= y && y < points[i].y)) {
                if (x < (points[j].x - points[i].x) * (y - points[i].y) / (points[j].y - points[i].y) + points[i].x) {
                    pnpoly= !pnpoly;
                }
            }
        }
        return pnpoly;
    }
}
