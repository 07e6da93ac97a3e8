/*
 * Stateless geometry and colour helpers for drawing code. They cover polygon centroid and point
 * average, rectangle overlap and segment culling, hit tests against a Path, per-channel colour
 * arithmetic, and clamping of scale factors. No method keeps or shares state, so any of them can
 * be called in any order.
 */
package com.zaldelia.utils;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.Iterator;
import java.util.List;

/**
 * 计算工具
 */

public class CalculationUtils {

    /**
     * 求多边形重心
     */
    public static PointF getCenterOfGravityPoint(List<PointF> mPoints) {
        // Uses the shoelace formula: each edge adds its signed area (cross product / 2), and the
        // centroid is the area-weighted sum of edge terms divided by the total area. Unit square
        // (0,0),(1,0),(1,1),(0,1) gives area -1, Gx = Gy = -0.5, so the result is (0.5, 0.5). The
        // sign cancels, so either winding order works.
        double area = 0.0;// 多边形面积
        double Gx = 0.0, Gy = 0.0;// 重心的x、y
        // i runs from 1 to size, and i % size wraps the last edge back to point 0, which closes
        // the polygon.
        for (int i = 1; i <= mPoints.size(); i++) {
            double iLat = mPoints.get((i % mPoints.size())).x;
            double iLng = mPoints.get((i % mPoints.size())).y;
            double nextLat = mPoints.get(i - 1).x;
            double nextLng = mPoints.get(i - 1).y;
            double temp = (iLat * nextLng - iLng * nextLat) / 2.0;
            area += temp;
            Gx += temp * (iLat + nextLat) / 3.0;
            Gy += temp * (iLng + nextLng) / 3.0;
        }
        // An empty list or collinear points leave area at 0, so the division yields NaN or
        // Infinity.
        Gx = Gx / area;
        Gy = Gy / area;
        return new PointF((float) Gx, (float) Gy);
    }

    /**
     * 求点的中心点
     */
    public static PointF getCenterOfPoint(List<PointF> pointFList){
        Iterator iterator = pointFList.iterator();
        float sumX = 0f;
        float sumY = 0f;
        int pointSize = pointFList.size();
        // An empty list skips the sum, but the divisions below still run, so 0f/0f gives NaN for
        // both coordinates.
        if(pointSize > 0){
            while (iterator.hasNext()){
                PointF point = (PointF) iterator.next();
                sumX += point.x;
                sumY += point.y;
            }
        }
        sumX = sumX/(float) pointSize;
        sumY = sumY/(float) pointSize;
        return new PointF(sumX, sumY);
    }

    /**
     * 断定当前显示的矩形是否在窗口内
     * @param showRectF
     * @param winRectF
     * @return
     */
    public static boolean inScreen(RectF showRectF, RectF winRectF){
        // Strict comparisons mean rectangles that only share an edge do not count. For example,
        // show right 10 against window left 10 returns false.
        return showRectF.left < winRectF.right
                && winRectF.left < showRectF.right
                && showRectF.top < winRectF.bottom
                && winRectF.top < showRectF.bottom;
    }

    /**
     * tempF holds one segment as x0,y0,x1,y1. This is a quick approximate cull, so a segment whose
     * endpoints straddle the rectangle's corner region can still return true without crossing it.
     */
    public static boolean lineInScreen(RectF showRectF,float[] tempF) {
        //两个端点其中一个在矩形内，就说明在范围内
        if (showRectF.contains(tempF[0],tempF[1]) ||
                showRectF.contains(tempF[2],tempF[3])){
            return true;
        }
        //如果两个端点同时在矩形同一条边之外，那么就说明一定不在范围内
        if (showRectF.left > tempF[0] && showRectF.left > tempF[2]){
            return false;
        }
        if (showRectF.right < tempF[0] && showRectF.right < tempF[2]){
            return false;
        }
        if (showRectF.top > tempF[1] && showRectF.top > tempF[3]){
            return false;
        }
        if (showRectF.bottom < tempF[1] && showRectF.bottom < tempF[3]){
            return false;
        }
        return true;
    }

    /**
     * 计算两点间距离
     * @param p0
     * @param p1
     * @return
     */
    public static float distance(PointF p0, PointF p1){
        return (float) Math.sqrt(Math.pow(p0.x - p1.x ,2) + Math.pow(p0.y - p1.y ,2));
    }
    /**
     * 获取RectF四个角的坐标一维数组
     *
     * @param rectF
     * @return tempFs[0] = rectF.left, tempFs[1] = rectF.top
     * , tempFs[2] = rectF.right, tempFs[3] = rectF.top
     * , tempFs[4] = rectF.left, tempFs[5] = rectF.bottom
     * , tempFs[6] = rectF.right, tempFs[7] = rectF.bottom
     */
    public static float[] getRectFPoints(RectF rectF) {
        // The four corners are ordered top-left, top-right, bottom-left, bottom-right as x,y
        // pairs. This is not a clockwise outline.
        float[] tempFs = new float[8];
        tempFs[0] = rectF.left;
        tempFs[1] = rectF.top;
        tempFs[2] = rectF.right;
        tempFs[3] = rectF.top;
        tempFs[4] = rectF.left;
        tempFs[5] = rectF.bottom;
        tempFs[6] = rectF.right;
        tempFs[7] = rectF.bottom;
        return tempFs;
    }
    /**
     * 断定当前坐标是否在图形内
     * @param path
     * @param x
     * @param y
     * @return
     */
    public static boolean pointInPath(Path path, float x, float y){
        RectF rectF = new RectF();
        // Passing true asks for exact bounds of the curve. These bounds become the clip for
        // rasterising the path into a Region.
        path.computeBounds(rectF, true);
        Region region = new Region();
        region.setPath(path, new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom));
        // Region works in integer pixels, so coordinates are truncated toward zero. Both x = 3.9
        // and the path edges therefore lose their fraction.
        return region.contains((int)x, (int)y);
    }

    /**
     * 模糊算定当前坐标是否在图形内
     * @param path
     * @param x
     * @param y
     * @param xPading
     * 填充系数
     * @return
     */
    public static boolean roughPointInPath(Path path, float x, float y,float xPading){
        RectF rectF = new RectF();
        // Passing false gives the bounds including control points, which can be larger than the
        // drawn curve.
        path.computeBounds(rectF, false);
        // Each side grows by size × (xPading − 1), using the same factor on both axes. A width of
        // 100 with xPading 1.5 adds 50 on each side, giving 200 total; values below 1 shrink the
        // box.
        float xDis = (rectF.width() * (xPading - 1));
        float yDis = (rectF.height() * (xPading - 1));
        rectF.set(rectF.left - xDis, rectF.top - yDis, rectF.right + xDis, rectF.bottom + yDis);
        return rectF.contains(x, y);
    }

    /**
     * 计算框的颜色（最终颜色 = 普通正方形颜色 - 框需要修改的颜色）
     * @param oldColor
     * @param alpha *0xFF
     * @param r *0xFF0000
     * @param g *0xFF00
     * @param b *0xFF
     * @return
     */
    public static int calculationFrameColor(int oldColor, int alpha, int r, int g, int b){
        int a = Color.alpha(oldColor);
        // Each channel is reduced and floored at 0. For example, 0xFF808080 with alpha 0x20 and r
        // = g = b = 0x10 becomes 0xDF707070.
        a = a > alpha ? (a - alpha) : 0x00;
        int red = Color.red(oldColor);
        red = red > r ? (red - r) : 0x00;
        int green = Color.green(oldColor);
        green = green > g ? (green - g) : 0x00;
        int blue = Color.blue(oldColor);
        blue = blue > b ? (blue - b) : 0x00;
        return a<<24 | red<<16 | green<<8 | blue;
    }

    /**
     * Returns the factor to multiply onto originalScale so that the resulting scale is nowScale
     * clamped to [minScale, maxScale]. With original 2, now 6 and max 4, it returns 2, and 2 × 2 =
     * 4.
     */
    public static float postScale(float originalScale,float nowScale, float minScale, float maxScale){
        if (nowScale < minScale){
            return minScale / originalScale;
        }else if (nowScale > maxScale){
            return maxScale / originalScale;
        }else{
            return nowScale/originalScale;
        }
    }

    public static float postScale(float scale, float scaleX, float scaleY,float minScale, float maxScale){
        // The current scale is taken as the product scaleX × scaleY. With 2 and 3 that is 6; with
        // max 4 and scale 2, the method returns 2.
        float originalScale = scaleX * scaleY;
        if (originalScale < minScale){
            return minScale / scale;
        }else if (originalScale > maxScale){
            return maxScale / scale;
        }else{
            return originalScale/scale;
        }
    }

    public static int setColorAlpha(int color, int alpha){
        //0xFF = 255
        int r = (color & 0x00FF0000) >> 16;
        int g = (color & 0x0000FF00) >> 8;
        int b = (color & 0x000000FF);
        if (alpha < 0)alpha = 0;
        if (alpha > 255)alpha = 255;
        // Only the alpha byte is replaced. setColorAlpha(0xFF336699, 128) returns 0x80336699.
        return ((alpha << 24) | (r << 16) | (g << 8) | b);
    }
}
