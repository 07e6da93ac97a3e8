/*
 * Linear gradient data in MODE_LINEAR: start and end points, colors and optional positions, kept
 * in public fields for callers to read.
 */
package com.zaldelia.svg.factory.model.gradient;

import android.graphics.PointF;
import android.graphics.Shader;

/**
 * 线性渐变颜色
 */
public class LinearColor extends BaseGradient{
    public PointF mStartPoint;
    public PointF mEndPoint;
    public float[] mPositions;
    public int[] mColors;

    public LinearColor(PointF startPoint, PointF endPoint, int[] Colors, Shader.TileMode titleMode) {
        // Delegates to the three-argument constructor, then replaces the base class default tile
        // mode of CLAMP.
        this(startPoint, endPoint, Colors);
        setShaderTitleMode(titleMode);
    }

    /**
     * mPositions stays null here.
     */
    public LinearColor(PointF startPoint,PointF endPoint,int[] colors){
        super(BaseGradient.MODE_LINEAR);
        mStartPoint = startPoint;
        mEndPoint =endPoint;
        mColors = colors;
    }

    public LinearColor(PointF startPoint,PointF endPoint,float[] positions,int[] colors){
        super(BaseGradient.MODE_LINEAR);
        mStartPoint = startPoint;
        mEndPoint =endPoint;
        mPositions = positions;
        mColors = colors;
    }
}
