/*
 * Shared state for every parsed SVG shape: subclasses fill the protected path and svgParserPoints,
 * while callers set display data such as a color, a fill gradient, a center point, a position and
 * text size limits. The fields are plain storage with no checks. Apart from displayTextMinScale,
 * which starts at 1.0, each getter returns null or zero until its setter or a subclass has run.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;

public class SvgBaseBean {

    /**
     * 文本最小尺寸
     */
    private float mTextMinSize;

    protected Path path;
    /**
     * Holds the shape's numbers as parsed; each subclass picks the layout, for example {cx, cy, r}
     * for a circle.
     */
    protected float[] svgParserPoints; //这里存储的原始数据
    private float displayTextMinScale = 1.0f;

    public float getTextMinSize() {
        return mTextMinSize;
    }

    public void setTextMinSize(float mTextMinSize) {
        this.mTextMinSize = mTextMinSize;
    }

    /**
     * 属性区分字段
     */
    private String svgType;

    public Path getPath() {
        return path;
    }

    public float[] getSvgParserPoints() {
        return svgParserPoints;
    }

    //放大倍率
    public float getDisplayTextMinScale() {
        return displayTextMinScale;
    }

    public void setDisplayTextMinScale(float displayTextMinScale) {
        this.displayTextMinScale = displayTextMinScale;
    }

    public String getSvgType() {
        return svgType;
    }

    public void setSvgType(String svgType) {
        this.svgType = svgType;
    }

    //区域排位
    private int position;

    // svg 提示
    private String tip;

    public int getPosition() {
        return position;
    }

    // 位置
    public void setPosition(int position) {
        this.position = position;
        // The tip is the one-based form of the position, so position 0 gives tip "1"; tip has no
        // setter of its own.
        this.tip = String.valueOf(position + 1);
    }

    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    private PointF mGCenterPoint;

    /**
     * Stores the given point as is; the polygon and polyline subclasses reach this after computing
     * a point from their vertices.
     */
    public void createGCenterPoint(PointF centerPoint) {
        this.mGCenterPoint = centerPoint;
    }

    private float mTextMaxWidth; //文本最大宽度

    public float getTextMaxWidth() {
        return mTextMaxWidth;
    }

    public void setTextMaxWidth(float textMaxWidth) {
        this.mTextMaxWidth = textMaxWidth;
    }

    public PointF getGCenterPoint() {
        return mGCenterPoint;
    }

    public String getTip() {
        return tip;
    }

    private BaseGradient mBaseGradient;

    public BaseGradient getBaseGradient() {
        return mBaseGradient;
    }

    public void setBaseGradient(BaseGradient baseGradient) {
        this.mBaseGradient = baseGradient;
    }
}
