/*
 * Radial gradient data in MODE_RADIAL: an outer and an inner point, a radius, colors and optional
 * positions, held in public fields.
 */
package com.zaldelia.svg.factory.model.gradient;

import android.graphics.PointF;
import android.graphics.Shader;

public class RadialColor extends BaseGradient{
    public PointF mOutPoint; //外层点
    public PointF mInPoint; //内层点
    public float mRadius;
    public float[] mPositions;
    public int[] mColors;

    public RadialColor(PointF outPoint,PointF inPoint,float radius,int[] colors, Shader.TileMode titleMode) {
        // Builds through the four-argument constructor, then replaces the CLAMP tile mode the base
        // class starts with.
        this(outPoint, inPoint, radius, colors);
        setShaderTitleMode(titleMode);
    }

    /**
     * Leaves mPositions null; only the five-argument constructor sets it.
     */
    public RadialColor(PointF outPoint,PointF inPoint,float radius,int[] colors){
        super(BaseGradient.MODE_RADIAL);
        mOutPoint = outPoint;
        mInPoint = inPoint;
        mRadius = radius;
        mColors = colors;
    }

    public RadialColor(PointF outPoint,PointF inPoint,float radius,float[] positions,int[] colors){
        super(BaseGradient.MODE_RADIAL);
        mOutPoint = outPoint;
        mRadius = radius;
        mInPoint = inPoint;
        mPositions = positions;
        mColors = colors;
    }
}
