/*
 * Sets a circle's center, radius, raw {cx, cy, r} values and its Path in one call; the getters
 * return null or zero until setCircleValue runs.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.Path;
import android.graphics.PointF;

public class SvgCircleBean extends SvgBaseBean {

    private PointF mCPointF;
    private float mRadius;

    public PointF getCPointF() {
        return mCPointF;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setCircleValue(float cx, float cy, float r) {
        this.mCPointF = new PointF(cx, cy);
        this.mRadius = r;
        svgParserPoints = new float[]{cx, cy, r};
        // A fresh Path replaces any earlier one, so calling again redraws rather than appends.
        path = new Path();
        path.addCircle(cx, cy, r, Path.Direction.CCW);
    }

}
