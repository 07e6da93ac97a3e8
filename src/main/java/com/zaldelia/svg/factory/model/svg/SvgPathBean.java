/*
 * Turns a parsed list of SVG path commands into an Android Path and, in a separate pass, into flat
 * point coordinates. setPathList walks the commands in order, hands each flag to a SvgValueUtil
 * helper and carries the current point, the last control point and the subpath start between
 * commands. Flags match without regard to case; upper case means absolute coordinates and lower
 * case relative ones.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.utils.svg.SvgValueUtil;

import java.util.LinkedList;
import java.util.List;

public class SvgPathBean extends SvgBaseBean {

    private List<PathBean> pathList;

    public List<PathBean> getPathList() {
        return pathList;
    }

    public void setPathList(List<PathBean> pathList) {
        this.pathList = pathList;
        path = new Path();
        // Holds the array returned by the last helper; the block after the if-chain reads it, and
        // Z sets it to null so that block leaves the reset current point alone.
        float[] points = null;

        // State starts at the origin, so a relative first command is taken from (0, 0).
        float currentX = 0;
        float currentY = 0;
        float controlX = 0;
        float controlY = 0;
        float startX = 0;
        float startY = 0;

        for (PathBean pathBean : this.pathList) {
            if ("M".equalsIgnoreCase(pathBean.flag)) {
                if (!pathBean.pointFs.isEmpty()) {
                    PointF first = pathBean.pointFs.get(0);
                    // Records where this subpath starts so a later Z can return there; for "m" at
                    // current (10, 5) with first point (2, 3), the start is (12, 8).
                    startX = Character.isUpperCase(pathBean.flag.charAt(0)) ? first.x : currentX + first.x;
                    startY = Character.isUpperCase(pathBean.flag.charAt(0)) ? first.y : currentY + first.y;
                }
                points = SvgValueUtil.setPath_M(path, pathBean.flag, pathBean.pointFs, currentX, currentY);
            } else if ("L".equalsIgnoreCase(pathBean.flag)) {
                points = SvgValueUtil.setPath_L(path, pathBean.flag, pathBean.pointFs, currentX, currentY);
            } else if ("H".equalsIgnoreCase(pathBean.flag)) {
                points = SvgValueUtil.setPath_H(path, pathBean.flag, pathBean.pointFs, currentX, currentY);
            } else if ("V".equalsIgnoreCase(pathBean.flag)) {
                points = SvgValueUtil.setPath_V(path, pathBean.flag, pathBean.pointFs, currentX, currentY);
            } else if ("C".equalsIgnoreCase(pathBean.flag)) {
                points = SvgValueUtil.setPath_C(path, pathBean.flag, pathBean.pointFs, currentX, currentY);
            } else if ("S".equalsIgnoreCase(pathBean.flag)) {
                // S and T receive the control point kept from earlier commands so their helpers
                // can work from it.
                points = SvgValueUtil.setPath_S(path, controlX, controlY, pathBean.flag, pathBean.pointFs, currentX, currentY);
            } else if ("Q".equalsIgnoreCase(pathBean.flag)) {
                points = SvgValueUtil.setPath_Q(path, pathBean.flag, pathBean.pointFs, currentX, currentY);
            } else if ("T".equalsIgnoreCase(pathBean.flag)) {
                points = SvgValueUtil.setPath_T(path, controlX, controlY, pathBean.flag, pathBean.pointFs, currentX, currentY);
            } else if ("A".equalsIgnoreCase(pathBean.flag)) {
                points = SvgValueUtil.setPath_A(path, pathBean.flag, pathBean.pointFs, currentX, currentY);
            } else if ("Z".equalsIgnoreCase(pathBean.flag)) {
                // Z moves the current point back to the start of the current subpath.
                path.close();
                currentX = startX;
                currentY = startY;
                points = null;
            }

            // The helper's first two values become the current point; a four-value result also
            // updates the control point, which otherwise keeps its earlier value.
            if (null != points) {
                currentX = points[0];
                currentY = points[1];
                if (points.length == 4) {
                    controlX = points[2];
                    controlY = points[3];
                }
            }
        }

    }

    /**
     * Rebuilds svgParserPoints from the given list without touching the Path; commands with no
     * points are skipped and leave the base unchanged.
     */
    public void createSvgParserPoints(List<PathBean> svgPathList) {
        List<PointF> list = new LinkedList<>();
        float x = 0;
        float y = 0;
        float lastX = 0;
        float lastY = 0;
        for (PathBean e : svgPathList) {
            if (e.pointFs.size() == 0) {
                continue;
            }
            if (Character.isUpperCase(e.flag.charAt(0))) {//绝对路径模式
                // Absolute points go in unchanged and the base becomes the command's last point.
                list.addAll(e.pointFs);
                x = e.pointFs.get(e.pointFs.size() - 1).x;
                y = e.pointFs.get(e.pointFs.size() - 1).y;
            } else {//相对路径模式，每个点都相对于当前点计算绝对坐标
                // Curve points share the command's base point; each m or l pair starts from the
                // pair before it.
                for (PointF point : e.pointFs) {
                    lastX = point.x + x;
                    lastY = point.y + y;
                    list.add(new PointF(lastX, lastY));
                    if ("m".equals(e.flag) || "l".equals(e.flag)) {
                        x = lastX;
                        y = lastY;
                    }
                }
                // From base (10, 10), "c" with (1, 1), (2, 2), (3, 3) gives (11, 11), (12, 12),
                // (13, 13) and base (13, 13), while "l" with (1, 0), (1, 0) gives (11, 10), (12,
                // 10).
                x = lastX;
                y = lastY;
            }
        }
        // Two floats per point, so n points give 2n values laid out as x0, y0, x1, y1.
        svgParserPoints = new float[list.size() << 1];
        int i = 0;
        for (PointF pointF : list) {
            svgParserPoints[2 * i] = pointF.x;
            svgParserPoints[2 * i + 1] = pointF.y;
            i++;
        }
    }

}
