/*
 * Stores a segment's two end points together with a flat {x1, y1, x2, y2} copy built by setPoints;
 * getPoints returns null before then.
 */
package com.zaldelia.svg.factory.model;

import android.graphics.PointF;

public class PointLine {
    public PointF point1;
    public PointF point2;
    private float[] points;

    public void setPoints(PointF point1, PointF point2) {
        this.point1 = point1;
        this.point2 = point2;
        this.points = new float[]{point1.x, point1.y, point2.x, point2.y};
    }

    public float[] getPoints() {
        return points;
    }
}
