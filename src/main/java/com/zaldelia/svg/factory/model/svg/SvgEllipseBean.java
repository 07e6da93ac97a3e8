/*
 * Stores an ellipse's center and its x and y radii as points, keeps {cx, cy, rx, ry} as raw values
 * and builds its Path with SvgValueUtil.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.PointF;

import com.zaldelia.svg.factory.utils.svg.SvgValueUtil;

public class SvgEllipseBean extends SvgBaseBean{

    private PointF mCPointF;
    private PointF mRPointF;

    public PointF getCPointF() {
        return mCPointF;
    }

    public PointF getRPointF() {
        return mRPointF;
    }

    public void setEllipseValue(float cx, float cy, float rx, float ry) {
        this.mCPointF = new PointF(cx, cy);
        this.mRPointF = new PointF(rx, ry);
        this.svgParserPoints = new float[]{cx, cy, rx, ry};
        // Runs last, after the fields are set, because this bean itself is passed in.
        path = SvgValueUtil.ellipseToPath(this);
    }
}
