/*
 * Keeps a straight line as raw {x1, y1, x2, y2} values, two end points and an open Path from the
 * first point to the second, all set together by setLineValue.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.Path;
import android.graphics.PointF;

public class SvgLineBean extends SvgBaseBean{

    private PointF mStartPointF;
    private PointF mEndPointF;

    public void setLineValue(float x1, float y1, float x2, float y2) {
        this.svgParserPoints = new float[]{x1, y1, x2, y2};
        this.mStartPointF = new PointF(x1, y1);
        this.mEndPointF = new PointF(x2, y2);
        path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
    }

    public PointF getStartPointF() {
        return mStartPointF;
    }

    public PointF getEndPointF() {
        return mEndPointF;
    }
}
