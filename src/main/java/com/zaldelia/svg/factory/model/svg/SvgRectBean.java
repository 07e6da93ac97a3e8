/*
 * Stores a rectangle as its x,y position and its size, keeps {x, y, width, height} as raw values
 * and builds the Path with SvgValueUtil.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.PointF;

import com.zaldelia.svg.factory.utils.svg.SvgValueUtil;

public class SvgRectBean extends SvgBaseBean {

    private PointF mXYPointF;
    private PointF mSizePointF;

    public void setRectValue(float x, float y, float width, float height) {
        this.svgParserPoints = new float[]{x, y, width, height};
        this.mXYPointF = new PointF(x, y);
        this.mSizePointF = new PointF(width, height);
        // Called last because the bean itself is passed in, after its fields are set.
        path = SvgValueUtil.rectToPath(this);
    }

    public PointF getXYPointF() {
        return mXYPointF;
    }

    public PointF getSizePointF() {
        return mSizePointF;
    }

}
