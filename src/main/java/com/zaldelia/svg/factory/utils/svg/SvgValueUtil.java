package com.zaldelia.svg.factory.utils.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.model.svg.SvgEllipseBean;
import com.zaldelia.svg.factory.model.svg.SvgRectBean;

import java.util.List;

/**
 * svg 相关 value 数值计算工具
 */
public class SvgValueUtil {

    /**
     * 获取绘制path M 变换
     *
     * @param path     画path
     * @param cmdName  M/m
     * @param valueSet
     * @param prevX    历史值
     * @param prevY    历史值
     * @return
     */
    public static float[] setPath_M(Path path, String cmdName, List<PointF> valueSet, float prevX, float prevY) {
        // If the list is empty, nothing is drawn and (prevX, prevY) comes back unchanged.
        float x = prevX;
        float y = prevY;
        float[] result = new float[2];
        // The first pair starts a new subpath and later pairs are drawn as lines; the last pair
        // is returned. Uppercase commands use absolute coordinates; lowercase commands add the
        // values to the previous point.
        boolean first = true;
        for (PointF pointF : valueSet) {
            if (Character.isUpperCase(cmdName.charAt(0))) {
                x = pointF.x;
                y = pointF.y;
            } else {
                // Each relative pair is offset from the point before it, starting at prevX/prevY.
                x = (x + pointF.x);
                y = (y + pointF.y);
            }
            if (first) {
                path.moveTo(x, y);
                first = false;
            } else {
                path.lineTo(x, y);
            }
        }
        result[0] = x;
        result[1] = y;
        return result;
    }

    /**
     * 获取绘制path L 变换
     *
     * @param path     画path
     * @param cmdName  L/l
     * @param valueSet
     * @param prevX    历史值
     * @param prevY    历史值
     * @return
     */
    public static float[] setPath_L(Path path, String cmdName, List<PointF> valueSet, float prevX, float prevY) {
        // Returns the last point reached as [x, y]; an empty list returns the previous point.
        float x = prevX;
        float y = prevY;
        float[] result = new float[2];
        for (PointF pointF : valueSet) {
            if (Character.isUpperCase(cmdName.charAt(0))) {
                x = pointF.x;
                y = pointF.y;
            } else {
                x = (x + pointF.x);
                y = (y + pointF.y);
            }
            path.lineTo(x, y);
        }
        result[0] = x;
        result[1] = y;
        return result;
    }

    /**
     * 获取绘制path H 变换
     *
     * @param path     画path
     * @param cmdName  H/h
     * @param valueSet
     * @param prevX    历史值
     * @param prevY    历史值
     * @return
     */
    public static float[] setPath_H(Path path, String cmdName, List<PointF> valueSet, float prevX, float prevY) {
        float x = prevX;
        float y = prevY;
        float[] result = new float[2];
        for (PointF pointF : valueSet) {
            if (Character.isUpperCase(cmdName.charAt(0))) {
                x = pointF.x;
            } else {
                x = (prevX + pointF.x);
            }
            // The line stays at prevY. Only x changes, and the returned y is prevY.
            path.lineTo(x, prevY);
        }
        result[0] = x;
        result[1] = y;
        return result;
    }

    /**
     * 获取绘制path V 变换
     *
     * @param path     画path
     * @param cmdName  V/v
     * @param valueSet
     * @param prevX    历史值
     * @param prevY    历史值
     * @return
     */
    public static float[] setPath_V(Path path, String cmdName, List<PointF> valueSet, float prevX, float prevY) {
        float x = prevX;
        float y = prevY;
        float[] result = new float[2];
        for (PointF pointF : valueSet) {
            if (Character.isUpperCase(cmdName.charAt(0))) {
                y = pointF.y;
            } else {
                y = (prevY + pointF.y);
            }
            // The line stays at prevX. Only y changes, and the returned x is prevX.
            path.lineTo(prevX, y);
        }
        result[0] = x;
        result[1] = y;
        return result;
    }

    /**
     * 获取绘制path C 变换
     *
     * @param path     画path
     * @param cmdName  C/c
     * @param valueSet
     * @param prevX    历史值
     * @param prevY    历史值
     * @return
     */
    public static float[] setPath_C(Path path, String cmdName, List<PointF> valueSet, float prevX, float prevY) {
        // Returns [endX, endY, cx, cy], where (cx, cy) is the second control point reflected
        // through the end point, ready for a following S. With end (10,10) and second control
        // (8,6), the result is (12,14).
        float x1;
        float y1;
        float x2;
        float y2;
        float x = prevX;
        float y = prevY;
        float cx;
        float cy;
        float[] result = new float[4];
        // Room for exactly three points, in order: control 1, control 2, end.
        float[] tempTriple = new float[6];
        int count = 0;
        for (PointF pointF : valueSet) {
            if (Character.isUpperCase(cmdName.charAt(0))) {
                x = pointF.x;
                y = pointF.y;
            } else {
                x = prevX + pointF.x;
                y = prevY + pointF.y;
            }
            tempTriple[count * 2] = x;
            tempTriple[count * 2 + 1] = y;
            count++;
        }
        x1 = tempTriple[0];
        y1 = tempTriple[1];
        x2 = tempTriple[2];
        y2 = tempTriple[3];
        // Reflection: end + (end - control2).
        cx = x - (x2 - x);
        cy = y - (y2 - y);
        path.cubicTo(x1, y1, x2, y2, tempTriple[4], tempTriple[5]);
        result[0] = x;
        result[1] = y;
        result[2] = cx;
        result[3] = cy;
        return result;
    }

    /**
     * 获取绘制path S 变换
     *
     * @param path     画path
     * @param x1       历史值
     * @param y1       历史值
     * @param cmdName  S/s
     * @param valueSet
     * @param prevX    历史值
     * @param prevY    历史值
     * @return
     */
    public static float[] setPath_S(Path path, float x1, float y1, String cmdName, List<PointF> valueSet, float prevX, float prevY) {
        float x2;
        float y2;
        float x = prevX;
        float y = prevY;
        float cx;
        float cy;
        float[] result = new float[4];
        float[] tempPairs = new float[4];
        int count = 0;
        for (PointF pointF : valueSet) {
            if (Character.isUpperCase(cmdName.charAt(0))) {
                x = pointF.x;
                y = pointF.y;
            } else {
                x = prevX + pointF.x;
                y = prevY + pointF.y;
            }
            tempPairs[count * 2] = x;
            tempPairs[count * 2 + 1] = y;
            count++;
        }
        x2 = tempPairs[0];
        y2 = tempPairs[1];
        // The second control point is reflected through the end so that a following S stays
        // smooth.
        cx = x - (x2 - x);
        cy = y - (y2 - y);
        path.cubicTo(x1, y1, x2, y2, tempPairs[2], tempPairs[3]);
        result[0] = x;
        result[1] = y;
        result[2] = cx;
        result[3] = cy;
        return result;
    }

    /**
     * 获取绘制path Q 变换
     *
     * @param path     画path
     * @param cmdName  Q/q
     * @param valueSet
     * @param prevX    历史值
     * @param prevY    历史值
     * @return
     */
    public static float[] setPath_Q(Path path, String cmdName, List<PointF> valueSet, float prevX, float prevY) {
        // Returns [endX, endY, cx, cy], with (cx, cy) being the single control point reflected
        // through the end, for a following T.
        float x1;
        float y1;
        float x = prevX;
        float y = prevY;
        float cx;
        float cy;
        float[] result = new float[4];
        float[] tempPairs = new float[4];
        int count = 0;
        for (PointF pointF : valueSet) {
            if (Character.isUpperCase(cmdName.charAt(0))) {
                x = pointF.x;
                y = pointF.y;
            } else {
                x = (prevX + pointF.x);
                y = (prevY + pointF.y);
            }
            tempPairs[count * 2] = x;
            tempPairs[count * 2 + 1] = y;
            count++;
        }
        x1 = tempPairs[0];
        y1 = tempPairs[1];
        cx = x - (x1 - x);
        cy = y - (y1 - y);
        path.quadTo(x1, y1, tempPairs[2], tempPairs[3]);
        result[0] = x;
        result[1] = y;
        result[2] = cx;
        result[3] = cy;
        return result;
    }

    /**
     * 获取绘制path T 变换
     *
     * @param path     画path
     * @param x1       历史值
     * @param y1       历史值
     * @param cmdName  T/t
     * @param valueSet
     * @param prevX    历史值
     * @param prevY    历史值
     * @return
     */
    public static float[] setPath_T(Path path, float x1, float y1, String cmdName, List<PointF> valueSet, float prevX, float prevY) {
        float x = prevX;
        float y = prevY;
        float cx;
        float cy;
        float[] result = new float[4];
        float[] tempPoint = new float[2];
        int count = 0;
        for (PointF pointF : valueSet) {
            if (Character.isUpperCase(cmdName.charAt(0))) {
                x = pointF.x;
                y = pointF.y;
            } else {
                x = (prevX + pointF.x);
                y = (prevY + pointF.y);
            }
            tempPoint[count * 2] = x;
            tempPoint[count * 2 + 1] = y;
            count++;
        }
        // The control point is reflected again so that a chain of T commands stays smooth.
        cx = x - (x1 - x);
        cy = y - (y1 - y);
        path.quadTo(x1, y1, tempPoint[0], tempPoint[1]);
        result[0] = x;
        result[1] = y;
        result[2] = cx;
        result[3] = cy;
        return result;
    }

    /**
     * 获取绘制path A 变换
     *
     * @param path     画path
     * @param valueSet
     * @param cmdName  A/a
     * @param prevX    历史值
     * @param prevY    历史值
     * @return
     */
    public static float[] setPath_A(Path path, String cmdName, List<PointF> valueSet, float prevX, float prevY) {
        // The arc parameters come packed two per PointF: (rx, ry), (rotation, largeArc), (sweep,
        // x), (y, unused). At least four PointF are needed to reach array[6].
        int length = valueSet.size();
        float[] array = new float[length << 1];
        int loop = 0;
        for (PointF pointF : valueSet) {
            array[2 * loop] = pointF.x;
            array[2 * loop + 1] = pointF.y;
            loop++;
        }
        float rx = array[0];
        float ry = array[1];
        float xAxisRotation = array[2];
        float largeArcFlag = array[3];
        float sweepFlag = array[4];
        float x, y;
        if (Character.isUpperCase(cmdName.charAt(0))) {
            x = array[5];
            y = array[6];
        } else {
            x = prevX + array[5];
            y = prevY + array[6];
        }
        boolean isLargeArc = largeArcFlag != 0;
        boolean sweep = sweepFlag != 0;
        // The arc always starts at (prevX, prevY), and only the end point respects relative mode.
        arcTo(path, prevX, prevY, rx, ry, xAxisRotation, isLargeArc, sweep, x, y);
        float[] result = new float[2];
        result[0] = x;
        result[1] = y;
        return result;
    }

    /**
     * A 的具体绘制
     *
     * @param rX
     * @param rY
     * @param xAxisRotation x轴旋转
     * @param isLargeArc    哪一段弧
     * @param sweep         顺时针或逆时针
     * @param x
     * @param y
     */
    private static void arcTo(Path path, float prevX, float prevY, float rX, float rY, float xAxisRotation, boolean isLargeArc, boolean sweep, float x, float y) {

        // If the endpoints (x1, y1) and (x2, y2) are identical, then this is equivalent to omitting the elliptical arc segment entirely.
        if (prevX == x && prevY == y) return;

        // If rx = 0 or ry = 0 then this arc is treated as a straight line segment (a "lineto") joining the endpoints.
        if (rX == 0 || rY == 0) {
            path.lineTo(x, y);
            return;
        }

        // Negative radii are treated by their absolute value. The zero case has already become a
        // line above.
        rX = Math.abs(rX);
        rY = Math.abs(rY);

        // Conversion from endpoint to center parameterization
        double xAxisRotationRad = (float) Math.toRadians(xAxisRotation % 360.0d);
        double cosRad = Math.cos(xAxisRotationRad);
        double sinRad = Math.sin(xAxisRotationRad);

        // Half the chord, rotated into the ellipse's own axes, so the rest of the maths can work
        // with an unrotated ellipse centred on the origin.
        double dx = (prevX - x) / 2.0d;
        double dy = (prevY - y) / 2.0d;

        double x1 = dx * cosRad + dy * sinRad;
        double y1 = dx * (-sinRad) + dy * cosRad;

        //Step 2 : Compute (cx1, cy1)
        // Ensure radii are large enough
        double rxSq = rX * rX;
        double rySq = rY * rY;
        double x1Sq = x1 * x1;
        double y1Sq = y1 * y1;

        // A value above 1 means the radii are too small to reach both endpoints. Both radii are
        // scaled by the square root so the endpoints land exactly on the ellipse. A check of 4
        // doubles rx and ry.
        double radiiCheck = x1Sq / rxSq + y1Sq / rySq;
        if (radiiCheck > 1) {
            rX *= (float) Math.sqrt(radiiCheck);
            rY *= (float) Math.sqrt(radiiCheck);
            rxSq = rX * rX;
            rySq = rY * rY;
        }

        // Of the two possible centres, this sign picks the one matching the large-arc and sweep
        // flags.
        double sign = (isLargeArc == sweep) ? -1.0d : 1.0d;
        double sq = ((rxSq * rySq) - (rxSq * y1Sq) - (rySq * x1Sq)) / ((rxSq * y1Sq) + (rySq * x1Sq));
        // After the radii are enlarged, rounding can leave this slightly negative. Clamping to 0
        // keeps sqrt from returning NaN.
        sq = (sq < 0) ? 0 : sq;

        double coefficient = sign * Math.sqrt(sq);

        double cx1 = coefficient * ((rX * y1) / rY);
        double cy1 = coefficient * -((rY * x1) / rX);


        //Step 3 : Compute (cx, cy) from (cx1, cy1)
        double sx2 = (prevX + x) / 2.0d;
        double sy2 = (prevY + y) / 2.0d;

        double cx = sx2 + (cosRad * cx1 - sinRad * cy1);
        double cy = sy2 + sinRad * cx1 + cosRad * cy1;


        //Step 4 : Compute θ1 and Δθ
        double ux = (x1 - cx1) / rX;
        double uy = (y1 - cy1) / rY;
        double vx = (-x1 - cx1) / rX;
        double vy = (-y1 - cy1) / rY;
        double m = Math.sqrt((ux * ux) + (uy * uy));

        // The start angle of the arc on the unit circle. The sign comes from uy, because acos
        // alone only covers 0 to 180 degrees.
        double theta1 = ((uy < 0) ? -1.0d : 1.0d) * Math.acos(ux / m);
        theta1 = Math.toDegrees(theta1) % 360.0d;

        double n = Math.sqrt((ux * ux + uy * uy) * (vx * vx + vy * vy));
        sign = ((ux * vy - uy * vx) < 0) ? -1.0d : 1.0d;
        double deltaTheta = sign * Math.acos((ux * vx + uy * vy) / n);
        deltaTheta = Math.toDegrees(deltaTheta);

        // Forces the angle's direction to match the sweep flag: negative when sweep is false,
        // positive when it is true.
        if (!sweep && deltaTheta > 0) {
            deltaTheta -= 360.0d;
        } else if (sweep && deltaTheta < 0) {
            deltaTheta += 360.0d;
        }
        deltaTheta %= 360.0d;

        // The final part of the algorithm is converting the ellipse arc segment from center parameterization to bezier curves.
        float[] results = arcToBeziers(theta1, deltaTheta);

        // 将单位圆上的点缩放、旋转并平移到椭圆所在位置
        Matrix matrix = new Matrix();
        // The order is scale, then rotate, then translate; any other order would distort or
        // misplace the arc.
        matrix.postScale(rX, rY);
        matrix.postRotate(xAxisRotation);// 角度值
        matrix.postTranslate((float) cx, (float) cy);
        matrix.mapPoints(results);

        // results数组的最后两个点(x,y)并不是终点
        results[results.length - 2] = x;
        results[results.length - 1] = y;

        // Each segment uses six floats: control 1, control 2, end. The start of each segment is
        // the current path point.
        for (int i = 0; i < results.length; i += 6) {
            path.cubicTo(
                    results[i],
                    results[i + 1],
                    results[i + 2],
                    results[i + 3],

                    results[i + 4],
                    results[i + 5]
            );
        }

    }

    /**
     * 将弧转换为一系列贝塞尔曲线
     *
     * @param startAngle 起始角度
     * @param sweepAngle 完成角度
     * @return 每段依次为两个控制点和终点，即 cubicTo(cx1,cy1,cx2,cy2,dx,dy) 的参数
     */
    private static float[] arcToBeziers(double startAngle, double sweepAngle) {

        // 至少需要分割成几个三次贝塞尔曲线
        int segmentCount = (int) Math.ceil(Math.abs(sweepAngle) / 90.0d);
        // 从角度转换为弧度
        double startAngleRad = Math.toRadians(startAngle);
        double sweepAngleRad = Math.toRadians(sweepAngle);
        // 角度划分为segmentCount份，每份的角度值是sweepAngleRad // segmentCount, 结果为弧度值
        float segmentAngleRad = (float) (sweepAngleRad / segmentCount);

        // 在绘制圆形时，可以发现，不需要每一部分都计算，因为每一部分的相对位置都在发生变化，但是形状还是没变的，所以可以使用旋转来完成绘制
        // 只计算第一弧中的参数值k，然后得到每一段圆弧的起点，控制点，终点（在以原点为圆心的圆上）需要翻译到对应位置
        double k = (4.0d / 3.0d) * Math.sin(segmentAngleRad / 2.0d) / (1.0d + Math.cos(segmentAngleRad / 2.0d));


        // 外侧做了处理，这里只是一段，所以 radius = 1.0d, A(cx, cy) = (0, 0)
        float[] result = new float[segmentCount * 2 * 3];
        int count = 0;
        for (int i = 0; i < segmentCount; i++) {
            // 第一个控制点
            double angle1 = startAngleRad + i * segmentAngleRad;
            double sin1 = Math.sin(angle1);
            double cos1 = Math.cos(angle1);//cx=0,cy=0

            // The first control point lies along the tangent at the piece's start angle.
            result[count++] = (float) (cos1 - k * sin1);
            result[count++] = (float) (sin1 + k * cos1);

            // 第二个控制点
            angle1 += segmentAngleRad;
            sin1 = Math.sin(angle1);
            cos1 = Math.cos(angle1);
            // The second control point lies backwards along the tangent at the piece's end angle.
            result[count++] = (float) (cos1 + k * sin1);
            result[count++] = (float) (sin1 - k * cos1);

            // 终点(x, y)
            result[count++] = (float) (cos1);
            result[count++] = (float) (sin1);
        }

        return result;
    }


    /**
     * svg 椭圆
     *
     * @param ellipseBean
     * @return
     */
    public static Path ellipseToPath(SvgEllipseBean ellipseBean) {
        final float cx = ellipseBean.getCPointF().x;
        final float cy = ellipseBean.getCPointF().y;
        final float rx = ellipseBean.getRPointF().x;
        final float ry = ellipseBean.getRPointF().y;
        float left = cx - rx;
        float top = cy - ry;

        float right = cx + rx;
        float bottom = cy + ry;

        // 0.5522848 is the same k as a 90-degree arc, so each of the four quarter curves closely
        // follows the ellipse.
        final float cpX = rx * 0.5522848f;
        final float cpY = ry * 0.5522848f;

        Path path = new Path();
        // Starts at the top and runs through right, bottom and left, clockwise on a y-down canvas,
        // before closing.
        path.moveTo(cx, top);
        path.cubicTo(cx + cpX, top, right, cy - cpY, right, cy);
        path.cubicTo(right, cy + cpY, cx + cpX, bottom, cx, bottom);
        path.cubicTo(cx - cpX, bottom, left, cy + cpY, left, cy);
        path.cubicTo(left, cy - cpY, cx - cpX, top, cx, top);
        path.close();
        return path;
    }

    /**
     * svg 矩形
     *
     * @param rect
     * @return
     */
    public static Path rectToPath(SvgRectBean rect) {
        Path path = new Path();
        // Corners are visited in order: top-left, top-right, bottom-right, bottom-left. A negative
        // size is drawn as given, and no corner rounding is applied.
        path.moveTo(rect.getXYPointF().x, rect.getXYPointF().y);
        path.lineTo(rect.getXYPointF().x + rect.getSizePointF().x, rect.getXYPointF().y);
        path.lineTo(rect.getXYPointF().x + rect.getSizePointF().x, rect.getXYPointF().y + rect.getSizePointF().y);
        path.lineTo(rect.getXYPointF().x, rect.getXYPointF().y + rect.getSizePointF().y);
        path.close();
        return path;
    }

}
